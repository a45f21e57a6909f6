package com.zalnolio.c2c.utils.imageloader.core.assist;

import android.widget.ImageView;

public enum ViewScaleType {
	/**
	 * Scale the image down inside the view, retaining the original aspect ratio. The image is made small enough to
	 * fit within the bounds of its container.
	 */
	FIT_INSIDE,
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) so that both dimensions (width and height) of
	 * the image will be equal to or larger than the corresponding dimension of the view (minus padding). The image
	 * is then centered in the view.
	 */
	CROP;

	/** Defines view scale type by {@link ImageView} scale type. */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// Throws NullPointerException for a null imageView.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			// CENTER is not listed, so it falls through to default and maps to CROP, like any
			// unlisted type.
			case MATRIX:
			case CENTER_CROP:
			default:
				return CROP;
		}
	}
}
