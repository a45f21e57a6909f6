/*
 * A mutable holder for a camera id and a capture width and height, with getters, setters and a
 * string form for logging.
 */
package com.zalnolio.framework.camera.config;

public class CaptureParams {
	private int cameraId;
	private int width;
	private int height;
	public int getCameraId() {
		return cameraId;
	}
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	@Override
	public String toString() {
		return "CaptureParams [cameraId=" + cameraId + ", height=" + height
				+ ", width=" + width + "]";
	}
}
