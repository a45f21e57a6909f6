/*
 * Java side of a native H.264 decoder: the constructor obtains an opaque native handle from
 * nativeInit, and every other method forwards that handle with its arguments to a native call. An
 * optional SurfaceHolder, given at construction or through setSurface, supplies the Surface the
 * native side draws into. When the object is collected, finalize releases the decoder and then
 * tears down the handle.
 */
package com.zalnolio.base.codec.h264;

import android.view.SurfaceHolder;

import com.zalnolio.base.codec.Decoder;

/**
 * h264解码器
 * 
 */
public class H264Decoder implements Decoder {
	
	static {
        // Loaded once when the class initializes, before any native method can run.
        System.loadLibrary("h264-lib");
    }
	
	/**
     * 解码handle指针
     */
    private final long handle;
    
    /**
     * Constructor
     */
    public H264Decoder() throws Exception {
        this(null);
    }
    
    public H264Decoder(SurfaceHolder holder) throws Exception {
    	handle = init();
    	// nativeInit returns -1 on failure; throwing here means no constructed instance holds that
    	// value as its handle.
    	if (handle == -1) {
    		throw new Exception("Init h264 decoder exception!");
    	}
    	
    	if (null != holder) {
    		setSurface(holder);
    	}
    }
    
    /**
     * Finalize
     */
    @Override
	protected void finalize() throws Throwable {
    	try{
            super.finalize();
        }finally{
        	release();
            nativeFinalize(handle);
        }
	}
    
    /**
     * 初始化
     * @return
     */
    public long init() {
    	return nativeInit();
    }
    
    /**
     * 设置用于显示图像的surface.
     * @param holder
     */
    @Override
    public void setSurface(SurfaceHolder holder) {
    	if (null != holder) {
    		nativeSetSurface(handle, holder.getSurface());
    	}
    }
    
    @Override
    public void releaseSurface() {
    	nativeReleaseSurface(handle);
    }
    
    /**
     * 解码h264数据
     * @param data
     */
    @Override
    public void decode(byte[] data) {
    	// Null or empty input returns early, so native code never gets a zero-length buffer.
    	if (null == data || data.length == 0) {
    		return;
    	}
    	
    	nativeDecode(handle, data);
    }
    
    /**
     * 释放
     */
    @Override
    public void release() {
    	nativeRelease(handle);
    }
    
    private native long nativeInit();
    
    private native void nativeSetSurface(long handle, Object surface);
    
    private native void nativeReleaseSurface(long handle);
    
    private native void nativeDecode(long handle, byte[] data);
    
    private native void nativeRelease(long handle);
    
    private native void nativeFinalize(long handle);
}
