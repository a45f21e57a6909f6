/*
 * Holds the preview size and format plus the front, back and current camera ids, where -1 marks an
 * id as absent. From these it works out which camera is active and which one a switch would go to.
 */
package com.zalnolio.framework.camera.config;

public class CameraGraphicConfig {

	public int previewWidth;
	public int previewHeight;
	public int previewFormat;

	public int frontCameraId = -1;
	public int backCameraId = -1;
	public int currentCameraId = -1;

	public boolean isEnabled() {
		return frontCameraId != -1 || backCameraId != -1;
	}
	public boolean isFrontCameraSelected() {
		return currentCameraId != -1 && currentCameraId == frontCameraId;
	}
	public boolean isBackCameraSelected() {
		return currentCameraId != -1 && currentCameraId == backCameraId;
	}
	public boolean isCameraIdAmbiguous() {
		return isFrontCameraSelected() && isBackCameraSelected();
	}
	
	/**
	 * Returns -1 when no camera is current, or when front and back share the current id so the
	 * other camera cannot be told apart; e.g. front=1, back=0, current=1 gives 0.
	 */
	public int getOtherCameraId() {
		int reVal = -1;
		if (isCameraIdAmbiguous()) {
			return reVal;
		} else if (isFrontCameraSelected()) {
			reVal = backCameraId;
		} else if (isBackCameraSelected()) {
			reVal = frontCameraId;
		}
		return reVal;
	}
	@Override
	public String toString() {
		return "CameraGraphicConfig [previewWidth=" + previewWidth
				+ ", previewHeight=" + previewHeight + ", previewFormat="
				+ previewFormat + ", frontCameraId=" + frontCameraId
				+ ", backCameraId=" + backCameraId + ", currentCameraId="
				+ currentCameraId + "]";
	}
	
}
