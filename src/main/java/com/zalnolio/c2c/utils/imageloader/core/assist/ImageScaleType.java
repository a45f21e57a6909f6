package com.zalnolio.c2c.utils.imageloader.core.assist;

/**
 * Type of image scaling applied while decoding.
 */
public enum ImageScaleType {
	/**
	 * Reordering these constants changes ordinal() and the order of values().
	 */
	NONE,

	NONE_SAFE,

	IN_SAMPLE_POWER_OF_2,

	IN_SAMPLE_INT,

	EXACTLY,

	EXACTLY_STRETCHED;
}
