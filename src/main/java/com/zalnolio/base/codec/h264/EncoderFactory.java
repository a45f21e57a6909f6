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
		// A false result from configure is reported as an exception, and exceptions from it propagate
		// to the caller.
		if (!encoder.configure(params)) {
			throw new Exception("h264 encoder configure failed");
		}
		
		return encoder;
	}

}
