package com.zalnolio.framework.codec;

import com.zalnolio.base.codec.Decoder;
import com.zalnolio.base.codec.Encoder;
import com.zalnolio.base.codec.h264.DecoderFactory;
import com.zalnolio.base.codec.h264.EncoderFactory;
import com.zalnolio.base.codec.h264.EncoderParams;
import com.zalnolio.framework.utils.LogUtil;

/**
 * Makes the H264 encoder and decoder of the engine; null when the device's codec can't be set up.
 */
public final class CodecFactory {

	public static Encoder createH264Encoder(EncoderParams params) {
		try {
			return new EncoderFactory().createEncoder(params);
		} catch (Exception e) {
			LogUtil.E("createH264Encoder " + e);
			return null;
		}
	}

	public static Decoder createSurfaceEncoder() {
		try {
			return new DecoderFactory().createDecoder();
		} catch (Exception e) {
			LogUtil.E("createSurfaceEncoder " + e);
			return null;
		}
	}
}
