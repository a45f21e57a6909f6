package com.zalnolio.c2c.utils.imageloader.core.assist;

/**
 * Presents the origin of loaded Bitmap
 */
public enum LoadedFrom {
	/**
	 * Reordering these constants changes ordinal() and the order of values().
	 */
	NETWORK,
	DISC_CACHE,
	MEMORY_CACHE
}
