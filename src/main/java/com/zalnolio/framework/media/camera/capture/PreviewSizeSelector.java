/*
 * Picks a camera preview size for a requested view size, through a lazily created singleton. The
 * candidate list is sorted ascending by width, then height. The request is turned so its height is
 * the longer side. The first candidate that is at least 640 on one side and whose width-to-height
 * ratio is within 0.2 of the view's is chosen. Failing that, the largest sorted size is used.
 * logPreviewSizes only writes the supported sizes to the log.
 */
package com.zalnolio.framework.media.camera.capture;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import com.zalnolio.framework.utils.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PreviewSizeSelector {
    private static PreviewSizeSelector instance = null;
    private SizeComparator sizeComparator = new SizeComparator();

    private PreviewSizeSelector() {}

    public static PreviewSizeSelector getInstance() {
        synchronized (PreviewSizeSelector.class) {
            if (instance == null) {
                instance = new PreviewSizeSelector();
            }
            return instance;
        }
    }

    /**
     * Returns null only for a null or empty list; otherwise it sorts the caller's list in place.
     */
    public Size getBestPreviewSize(List<Size> sizes, int width, int height) {
        if (sizes == null || sizes.size() == 0)
            return null;

        Collections.sort(sizes, sizeComparator);
        // 注意， Camera的width和height都是以横屏为标准的， width永远大于height
        if (height <= width) {
            // The swap makes height the longer side; equal sides are swapped too, which changes
            // nothing.
            int tmp = height;
            height = width;
            width = tmp;
        }

        // For example, a 1080x1920 view gives 1920 / 1080 ≈ 1.78.
        float viewRatio = height / (float) width;
        Log.d("cameraUtil", "getPropPreviewSize " + Double.MAX_VALUE + " / " + height + " / "
                + width + " / " + viewRatio);
        Size result = null;

        for (Size s : sizes) {
            if (s == null)
                continue;
            int w = s.width;
            int h = s.height;
            float difRatio = w / (float) h;
            Log.d("cameraUtil", "w = " + w + "/ h = " + h + "/ " + difRatio);
            // Sizes under 640 on both sides are skipped; with ratio 1.78, 1280x720 (1.78)
            // qualifies, while 640x480 (1.33) is 0.44 away and is passed over.
            if (w >= 640 || h >= 640) {
                if (Math.abs((difRatio - viewRatio)) < 0.2) {
                    result = s;
                    break;

                }
            }
        }
        if (result == null) {
            // The last sorted entry, which is the widest size.
            result = sizes.get((sizes.size() - 1));
        }

        Log.d("cameraUtil", "target = " + result.width + "/" + result.height);
        return result;
    }

    public void logPreviewSizes(Camera.Parameters p) {
        List<Size> sizes = p.getSupportedPreviewSizes();
        for (int i = 0; i < sizes.size(); i++) {
            Size s = sizes.get(i);
            LogUtil.D("cameraUtil", "previewSizes:width = " + s.width + " height = " + s.height);
        }
    }

    /**
     * Raw Comparator, so compare casts both arguments to Size.
     */
    private class SizeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Size)lhs, (Size)rhs);
        }

        /**
         * Orders by width, then by height, so a size no larger in either dimension sorts first.
         * A pair where each side is bigger in one dimension is ordered by width.
         */
        public int compareSizes(Size lhs, Size rhs) {
            if (lhs.width == rhs.width && lhs.height == rhs.height)
                return 0;

            if (lhs.width < rhs.width || (lhs.width == rhs.width && lhs.height < rhs.height))
                return -1;
            return 1;
        }
    }
}
