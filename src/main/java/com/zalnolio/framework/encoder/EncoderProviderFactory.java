/*
 * Hands out a new default provider on each call, so providers share no level.
 */
package com.zalnolio.framework.encoder;

public class EncoderProviderFactory {
	
	public static EncoderProvider create() {
		return new DefaultEncoderProvider();
	}
}
