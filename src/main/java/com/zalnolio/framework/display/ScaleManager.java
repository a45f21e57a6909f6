/*
 * A process-wide singleton that computes and holds the scale used to fit a desktop frame into a
 * view, keeping the latest result until release clears it.
 */
package com.zalnolio.framework.display;

public class ScaleManager {

	private static ScaleManager instance;

	private ScaleManager() {

	}

	public static ScaleManager getInstance() {
		if (instance == null) {
			synchronized (ScaleManager.class) {
				if (instance == null) {
					instance = new ScaleManager();
				}
			}
		}
		return instance;
	}

	private ScalePoint scalePoint;

	public static class ScalePoint {
		public float scale = 1;
		public float scaleW = 0;
		public float scaleH = 0;
		public int desktopW = 0;
		public int desktopH = 0;
		public ScalePoint(float sc, int desktopW, int desktopH) {
			this.scaleW = desktopW * sc;
			this.scaleH = desktopH * sc;
			this.scale = sc;
			this.desktopW = desktopW;
			this.desktopH = desktopH;
		}
		@Override
		public String toString() {
			return "ScalePoint [scale=" + scale + ", scaleW=" + scaleW
					+ ", scaleH=" + scaleH + ", desktopW=" + desktopW
					+ ", desktopH=" + desktopH + "]";
		}
	}


	/**
	 * Compares the desktop sides with the view's matching sides, swapping the desktop sides when
	 * its orientation differs from the view's. It takes the larger ratio so the scaled frame
	 * covers the view. E.g. view 1920x1080, desktop 1600x1200: ratios 1.2 and 0.9, scale 1.2,
	 * giving 1920x1440. A square view or desktop counts as portrait.
	 */
	public void computeScale(int viewW, int viewH, int desktopW, int desktopH) {
			float scale;
			if (viewW > viewH) {
				if (desktopW > desktopH) {
					float scaleW = (float) viewW/ (float) desktopW;
					float scaleH = (float) viewH/ (float) desktopH;

					scale = Math.max(scaleW, scaleH);

				} else {
					float scaleW = (float) viewW / (float) desktopH;
					float scaleH = (float) viewH / (float) desktopW;
					scale = Math.max(scaleW, scaleH);
				}
			} else {
				if (desktopW > desktopH) {
					float scaleW = (float) viewW / (float) desktopH;
					float scaleH = (float) viewH / (float) desktopW;
					scale = Math.max(scaleW, scaleH);
				} else {
					float scaleW = (float) viewW / (float) desktopW;
					float scaleH = (float) viewH / (float) desktopH;
					scale = Math.max(scaleW, scaleH);
				}
			}
			scalePoint = new ScalePoint(scale, desktopW, desktopH);
	}

	public ScalePoint getScalePoint() {
		return scalePoint;
	}

	public void release() {
		scalePoint = null;
	}

}
