/*
 * Contract for creating an encoder from a size, level and rotation, providing a decoder, and
 * reporting a preset level.
 */
package com.zalnolio.framework.encoder;

import com.zalnolio.base.codec.Decoder;
import com.zalnolio.base.codec.Encoder;
import com.zalnolio.base.codec.h264.EncoderParams.Rotate;

public interface EncoderProvider {
	
	public Encoder createConfig(int width, int height, int level, Rotate rotate);
	
	public Decoder getCodecConfig();
	
	public int getPresetLevel();
}
