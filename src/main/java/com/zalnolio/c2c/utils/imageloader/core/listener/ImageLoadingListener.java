/*
 * Declares the four callbacks an image load reports through, each given the image URI and the
 * target View: started, completed with the Bitmap, failed with a reason, or cancelled.
 */
package com.zalnolio.c2c.utils.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public abstract interface ImageLoadingListener
{
  public abstract void onLoadingCancelled(String imageUri, View view);
  
  public abstract void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
  
  public abstract void onLoadingFailed(String imageUri, View view, FailReason failReason);
  
  public abstract void onLoadingStarted(String imageUri, View view);
}
