/*
 * Declares how an image decoding request becomes a Bitmap; I/O failures are thrown as IOException.
 */
package com.zalnolio.c2c.utils.imageloader.core.decode;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public abstract interface ImageDecoder
{
  public abstract Bitmap decode(ImageDecodingInfo decodingInfo)
    throws IOException;
}
