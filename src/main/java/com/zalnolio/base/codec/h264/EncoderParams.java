/*
 * Mutable holder of H.264 encoder settings that H264Encoder.configure reads field by field; the
 * three enums carry the integer codes passed to the native setters. Width, height and pixFormat
 * are required by configure, while a zero or negative bitrate, level, time base part or GOP size,
 * and a null rotate or preset, make it skip that setting.
 */
package com.zalnolio.base.codec.h264;

/**
 * h264编码器参数对象
 * 
 */
public class EncoderParams {
	
	/**
	 * 码率
	 */
	public int bitrate;
	
	/**
	 * 视频h264编码等级. 默认3.1
	 */
	public float level = 3.1f;
	
	/**
	 * 视频方向
	 */
	public Rotate rotate;
	
	/**
	 * 编码预设，影响编码速度和码率
	 */
	public Preset preset;
	
	/**
	 * 编码像素格式. 必须设置
	 */
	public PixFormat pixFormat;
	
	/**
	 * 视频采集宽度
	 */
	public int width;
	
	/**
	 * 视频采集高度
	 */
	public int height;

	// =========以下是默认的编码参数数值
	public int qpMin = 10;
	
	/**
	 * QP range and step default to 10 through 51 in steps of 2; configure sends all three without
	 * any check.
	 */
	public int qpMax = 51;
	
	public int qpStep = 2;
	
	/**
	 * timeBaseNum over timeBaseDen forms a fraction, 1/10 by default; each part is sent only if
	 * positive.
	 */
	public int timeBaseNum = 1;
	
	public int timeBaseDen = 10;
	
	/**
	 * GOP size defaults to 100 and is sent only when positive.
	 */
	public int gopSize = 100;
	
	/**
	 * 编码不同的图像数据格式
	 */
	public enum PixFormat {
		/**
		 * value() returns the code given here, not ordinal(), so reordering the constants keeps
		 * what native code receives.
		 */
		YV12(0),
		NV21(1),
		RGB(2);
		
		int value;
		
		PixFormat(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * 编码预设
	 */
	public enum Preset {
		/**
		 * A preset code is sent only when preset is non-null.
		 */
		ultrafast(0),
		superfast(1),
		veryfast(2),
		faster(3),
		fast(4);
		
		int value;
		
		Preset(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * 显示的旋转角度
	 */
	public enum Rotate {
		rotate_0(0),
		rotate_90(1),
		rotate_180(2),
		rotate_270(3);
		
		int value;
		
		Rotate(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	@Override
	public String toString() {
		// pixFormat is dereferenced here, so it must be set or this throws
		// NullPointerException. An unset preset prints null. rotate prints its enum name instead.
		StringBuilder builder = new StringBuilder();
		builder.append("EncoderParams{")
		.append("bitrate=").append(bitrate)
		.append(",level=").append(level)
		.append(", rotate=").append(rotate)
		.append(", preset=").append(preset == null ? null : preset.value())
		.append(", pixFormat=").append(pixFormat.value())
		.append(", width=").append(width)
		.append(", height=").append(height)
		.append(", qppMin=").append(qpMin)
		.append(", qpMax=").append(qpMax)
		.append(", qpStep=").append(qpStep)
		.append(", baseNum=").append(timeBaseNum)
		.append(", baseDen=").append(timeBaseDen)
		.append(", gopSize=").append(gopSize)
		.append("}");
		
		return builder.toString();
	}
}
