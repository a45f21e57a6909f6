package com.zalnolio.c2c.utils.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache which holds only weak references to stored Bitmaps.
 */
public class WeakMemoryCache extends BaseMemoryCache {
	/**
	 * The garbage collector may drop any bitmap not strongly held elsewhere, so a later get may
	 * return null.
	 */
	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
