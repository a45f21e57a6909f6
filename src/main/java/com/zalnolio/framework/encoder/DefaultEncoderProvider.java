/*
 * Builds H.264 encoders from a level that picks the preset and bitrate, and remembers the last
 * level requested.
 */
package com.zalnolio.framework.encoder;

import com.zalnolio.base.codec.Decoder;
import com.zalnolio.base.codec.Encoder;
import com.zalnolio.base.codec.h264.EncoderParams;
import com.zalnolio.base.codec.h264.EncoderParams.PixFormat;
import com.zalnolio.base.codec.h264.EncoderParams.Preset;
import com.zalnolio.base.codec.h264.EncoderParams.Rotate;
import com.zalnolio.framework.codec.CodecFactory;

class DefaultEncoderProvider implements EncoderProvider {
	
	private int presetLevel = 1;
	
	@Override
	public Encoder createConfig(int width, int height, int level, Rotate rotate) {
		// Stored before building, so getPresetLevel returns this level even when it is outside 0
		// to 2.
		this.presetLevel = level;
		return CodecFactory.createH264Encoder(buildConfig(width, height, level, rotate));
	}

	@Override
	public Decoder getCodecConfig() {
		return CodecFactory.createSurfaceEncoder();
	}

	@Override
	public int getPresetLevel() {
		return presetLevel;
	}
	
	private EncoderParams buildConfig(int width, int height, int level, Rotate rotate) {
		EncoderParams params = new EncoderParams();
		params.width = width;
		params.height = height;
		params.pixFormat = PixFormat.NV21;
		params.rotate = rotate;
		// Higher levels use slower presets and higher bitrates, e.g. level 1 gives veryfast at
		// 409600; any other level leaves preset and bitrate unassigned here.
		switch (level) {
			case 0:
				params.preset = Preset.ultrafast;
				params.bitrate = 200 * 1024;
				break;
			case 1:
				params.preset = Preset.veryfast;
				params.bitrate = 400 * 1024;
				break;
			case 2:
				params.preset = Preset.faster;
				params.bitrate = 800 * 1024;
				break;
			default:
				break;
		}
		return params;
	}
}
