package com.zalnolio.base.codec.h264;

import com.zalnolio.base.codec.Encoder;

/**
 * h264编码器工厂
 */
public class EncoderFactory {
	
	/**
	 * 创建h264编码器
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public Encoder createEncoder(EncoderParams params) throws Exception {
		Encoder encoder = new H264Encoder();
		// The boolean returned by configure is not checked, while exceptions from it propagate to
		// the caller.
		encoder.configure(params);
		
		return encoder;
	}

}
