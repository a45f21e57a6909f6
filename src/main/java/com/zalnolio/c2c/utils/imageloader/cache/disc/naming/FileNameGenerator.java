package com.zalnolio.c2c.utils.imageloader.cache.disc.naming;

/**
 * Generator for unique {@link com.zalnolio.c2c.utils.imageloader.cache.disc.DiskCache
 * disk cache} file names. Generated names must be unique and collision
 * resistant.
 */
public interface FileNameGenerator {
	/** Generates unique file name for image defined by URI */
    String generate(String imageUri);
}
