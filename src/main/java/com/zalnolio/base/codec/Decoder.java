/*
 * Decoder contract: bind a display surface, feed byte chunks to decode, then free the surface and
 * the decoder.
 */
package com.zalnolio.base.codec;

import android.view.SurfaceHolder;

/**
 * 解码器接口
 */
public interface Decoder {
	
	/**
     * 设置用于显示图像的surface.
     * @param holder
     */
    void setSurface(SurfaceHolder holder);
    
    void decode(byte[] data);
    
    void releaseSurface();
    
    void release();
}
