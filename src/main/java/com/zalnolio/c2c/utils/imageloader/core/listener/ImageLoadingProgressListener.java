/*
 * Declares one callback that reports load progress for a URI as current out of total.
 */
package com.zalnolio.c2c.utils.imageloader.core.listener;

import android.view.View;

public abstract interface ImageLoadingProgressListener
{
  public abstract void onProgressUpdate(String imageUri, View view, int current, int total);
}
