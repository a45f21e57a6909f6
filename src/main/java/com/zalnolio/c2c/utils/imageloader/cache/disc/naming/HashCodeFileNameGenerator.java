package com.zalnolio.c2c.utils.imageloader.cache.disc.naming;

/**
 * Names image file as image URI {@link String#hashCode() hashcode}.
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {
	@Override
	public String generate(String imageUri) {
		// Hash codes can be negative, so a name may start with '-'. For example, -42 gives "-42".
		return String.valueOf(imageUri.hashCode());
	}
}
