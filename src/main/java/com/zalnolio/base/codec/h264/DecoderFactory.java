/*
 * Hands out a new H264Decoder with no surface bound; a native setup failure reaches the caller as
 * an exception.
 */
package com.zalnolio.base.codec.h264;

import com.zalnolio.base.codec.Decoder;

/**
 * h264解码器工厂
 */
public class DecoderFactory {
	
	/**
	 * 创建h264解码器
	 * @return
	 * @throws Exception
	 */
	public Decoder createDecoder() throws Exception {
		Decoder decoder = new H264Decoder();
		
		return decoder;
	}
	
}
