/*
 * Java side of a native H.264 encoder. The constructor obtains a native handle, and configure
 * pushes each setting through its own native setter before committing them with nativeSetParams.
 * encode and encodeRgb then pick the native routine from the pixel format that configure stored,
 * and until a format is stored both return null. When the object is collected, finalize releases
 * the encoder and then frees the handle.
 */
package com.zalnolio.base.codec.h264;

import com.zalnolio.base.codec.Encoder;

/**
 * h264编码器
 *
 */
public class H264Encoder implements Encoder {
	
	static {
        // Same library name as H264Decoder; System.loadLibrary ignores a second load of a library
        // already loaded by the same class loader.
        System.loadLibrary("h264-lib");
    }
	
	/**
     * 编码handle指针
     */
    private final long handle;
    
    /**
     * 当前编码像素格式
     */
    private EncoderParams.PixFormat pixFormat;
    
    public H264Encoder() throws Exception {
    	// A value of -1 from nativeInit means native setup failed, and the constructor throws
    	// instead of keeping it.
    	handle = init();
    	if (handle == -1) {
    		throw new Exception("Init h264 encoder exception!");
    	}
    }
    
    /**
     * Finalize
     */
    @Override
	protected void finalize() throws Throwable {
    	// The finally block runs release and then nativeFinalize even if super.finalize throws.
    	try {
            super.finalize();
        } finally {
        	release();
            nativeFinalize(handle);
        }
	}
    
    /**
     * 初始化
     * @return
     */
    protected long init() {
    	// Protected, so a subclass can override it; the constructor calls it before any subclass
    	// field is initialized.
    	return nativeInit();
    }
    
    /**
     * 配置编码参数. 注意，必须要设置的编码参数有：<br/>
     * 1. 像素格式<br/>
     * 2. 视频源宽高<br/>
     * @param params
     * @return
     * @throws Exception
     */
    @Override
    public boolean configure(EncoderParams params) throws Exception {
    	// A null params object is reported by returning false, while a missing width, height or
    	// format throws instead.
    	if (null == params) {
    		return false;
    	}
    	
    	if (params.width <= 0 || params.height <= 0) {
    		throw new Exception("Width or height is null");
    	}
    	
    	if (null == params.pixFormat) {
    		throw new Exception("Pix format is null");
    	}
    	
    	// 必须要设置的编码参数
    	pixFormat = params.pixFormat;
    	// pixFormat is stored before any native call, so encode dispatches on it even if
    	// nativeSetParams later returns false.
    	nativeSetResolution(handle, params.width, params.height);
    	
    	// 可选设置的编码参数
    	if (params.bitrate > 0) {
    		// A zero or negative bitrate skips the call, so no bitrate is sent.
    		nativeSetBitrate(handle, params.bitrate);
    	}
    	
    	if (null != params.rotate) {
    		nativeSetRotate(handle, params.rotate.value());
    	}
    	
    	if (null != params.preset) {
    		nativeSetPreset(handle, params.preset.value());
    	}
    	
    	nativeSetDataFormat(handle, params.pixFormat.value());
    	// QP limits are sent with no check, so the 10/51/2 defaults apply unless the caller
    	// changes them.
    	nativeSetQP(handle, params.qpMin, params.qpMax, params.qpStep);
    	
    	if (params.level > 0) {
    		// Level is a float passed as is: the default 3.1 is sent, and 0 skips the call.
    		nativeSetLevel(handle, params.level);
    	}
    	
    	if (params.timeBaseNum > 0) {
    		nativeSetTimeBaseNum(handle, params.timeBaseNum);
    	}
    	
    	if (params.timeBaseDen > 0) {
    		nativeSetTimeBaseDen(handle, params.timeBaseDen);
    	}
    	
    	if (params.gopSize > 0) {
    		nativeSetGopSize(handle, params.gopSize);
    	}
    	
    	// The setters run first and this call runs last; its boolean is what configure returns,
    	// and EncoderFactory turns false into an exception.
    	return nativeSetParams(handle);
    }

    /**
     * YUV数据编码
     * @param data
     * @return
     */
    @Override
    public byte[] encode(byte[] data) {
    	// NV21 and YV12 each go to their own native routine; a configured RGB format, or no
    	// configure at all, yields null, so RGB frames must use encodeRgb.
    	return pixFormat == EncoderParams.PixFormat.NV21 ? nativeEncodeNV21(handle, data) :
    		pixFormat == EncoderParams.PixFormat.YV12 ? nativeEncodeYV12(handle, data) : null;
    }
    
    /**
     * RGB数据编码
     * @param data
     * @return
     */
    @Override
    public byte[] encodeRgb(int[] data) {
    	// Returns null unless the configured format is RGB; the int pixels are passed to native
    	// code as they are.
    	return pixFormat == EncoderParams.PixFormat.RGB ? nativeEncodeRGB(handle, data) : null;
    }
    
    /**
     * 释放
     */
    @Override
    public void release() {
    	nativeRelease(handle);
    }
    
    /**
     * 初始化本地handle
     * @return
     */
    private native long nativeInit();
    
    /**
     * 设置编码器属性
     * @param handle
     * @param width
     * @param height
     */
    private native void nativeSetResolution(long handle, int width, int height);
    
    private native void nativeSetBitrate(long handle, int bitrate);
    
    private native void nativeSetRotate(long handle, int rotate);
    
    private native void nativeSetPreset(long handle, int preset);
    
    private native void nativeSetDataFormat(long handle, int pixFormat);
    
    private native void nativeSetQP(long handle, int qppMin, int qppMax, int qppStep);
    
    private native void nativeSetLevel(long handle, float level);
    
    private native void nativeSetTimeBaseNum(long handle, int baseNum);
    
    private native void nativeSetTimeBaseDen(long handle, int den);
    
    private native void nativeSetGopSize(long handle, int gopSize);
    
    private native boolean nativeSetParams(long handle);
    
    private native byte[] nativeEncodeNV21(long handle, byte[] data);
    
    private native byte[] nativeEncodeYV12(long handle, byte[] data);
    
    private native byte[] nativeEncodeRGB(long handle, int[] data);
    
    private native void nativeRelease(long handle);
    
    private native void nativeFinalize(long handle);
}
