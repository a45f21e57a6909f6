/*
 * Encoder contract: configure once with EncoderParams, then encode byte or int-pixel frames, then
 * release.
 */
package com.zalnolio.base.codec;

import com.zalnolio.base.codec.h264.EncoderParams;

/**
 * 编码器接口
 */
public interface Encoder {
	
	boolean configure(EncoderParams params) throws Exception;
	
	byte[] encode(byte[] data);
	
	byte[] encodeRgb(int[] data);
	
	void release();
}
