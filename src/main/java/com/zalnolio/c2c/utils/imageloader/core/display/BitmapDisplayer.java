/*
 * Declares one callback that puts a loaded Bitmap into an image-aware target, along with the
 * source the bitmap was loaded from.
 */
package com.zalnolio.c2c.utils.imageloader.core.display;

import android.graphics.Bitmap;

import com.zalnolio.c2c.utils.imageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public abstract interface BitmapDisplayer
{
  public abstract void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
