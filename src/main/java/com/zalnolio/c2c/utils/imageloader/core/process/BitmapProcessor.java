/*
 * Declares a single step that takes a Bitmap and returns a processed Bitmap.
 */
package com.zalnolio.c2c.utils.imageloader.core.process;

import android.graphics.Bitmap;

public abstract interface BitmapProcessor
{
  public abstract Bitmap process(Bitmap bitmap);
}
