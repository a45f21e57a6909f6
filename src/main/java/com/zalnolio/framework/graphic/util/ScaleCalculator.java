/*
 * Holds one process-wide pair of scale results for drawing a desktop of one size onto a screen of
 * another: a fit scale and a fill scale. computeScale must run first; it chooses formulas by
 * whether each side is wider than it is tall and stores both results as ScalePoint objects, which
 * getScalePoint then hands out according to the fillScreen flag.
 */
package com.zalnolio.framework.graphic.util;

/** 涉及桌面到窗口的尺寸缩放 */
public class ScaleCalculator {

    private ScalePoint fitPoint;
    private ScalePoint fillPoint;

    private static ScaleCalculator instance;

    private ScaleCalculator() {
    }

    /**
     * Lazily creates the single instance, re-checking under the class lock so that concurrent
     * first calls create only one.
     */
    public static ScaleCalculator getInstance() {
        if (instance == null) {
            synchronized (ScaleCalculator.class) {
                if (instance == null)
                    instance = new ScaleCalculator();
            }
        }
        return instance;
    }

    /**
     * In every branch, fit pairs long side with long side and short with short and takes the
     * smaller ratio, while fill divides the screen's shorter side by the desktop's longer side.
     * Example: screen 1920x1080 and desktop 1280x720 give fit min(1.5, 1.5) = 1.5 and fill
     * 1080/1280 = 0.84375. A zero desktop side makes the float division infinite or NaN rather
     * than throwing.
     */
    public void computeScale(int screenWidth, int screenHeight, int desktopWidth, int desktopHeight) {
        float fitScale = 1f;
        float fillScale = 1f;
        // Equal width and height fall into the portrait branches, for the screen and the desktop
        // alike.
        if (screenWidth > screenHeight) { // 屏幕宽大,横屏模式
            if (desktopWidth > desktopHeight) { // 桌面横屏模式
                fitScale = Math.min((float) screenWidth / desktopWidth, (float) screenHeight / desktopHeight);
                fillScale = (float) screenHeight / desktopWidth;
            } else { // 桌面竖屏模式
                fitScale = Math.min((float) screenWidth / desktopHeight, (float) screenHeight / desktopWidth);
                fillScale = (float) screenHeight / desktopHeight;
            }
        } else { // 屏幕高大,竖屏模式
            if (desktopWidth > desktopHeight) { // 桌面横屏模式
                fitScale = Math.min((float) screenWidth / desktopHeight, (float) screenHeight / desktopWidth);
                fillScale = (float) screenWidth / desktopWidth;
            } else { // 桌面竖屏模式
                fitScale = Math.min((float) screenWidth / desktopWidth, (float) screenHeight / desktopHeight);
                fillScale = (float) screenWidth / desktopHeight;
            }
        }

        fitPoint = new ScalePoint(fitScale, desktopWidth, desktopHeight);
        fillPoint = new ScalePoint(fillScale, desktopWidth, desktopHeight);
    }

    /**
     * Returns null until computeScale has run at least once.
     */
    public ScalePoint getScalePoint(boolean fillScreen) {
        return fillScreen ? fillPoint : fitPoint;
    }

    /**
     * scaleW and scaleH are the desktop size multiplied by scale; for 0.84375 on 1280x720 they are
     * 1080 and 607.5.
     */
    public static class ScalePoint {
        public float scale;
        public float scaleW;
        public float scaleH;
        public int desktopW;
        public int desktopH;

        public ScalePoint(float scale, int desktopW, int desktopH) {
            super();
            this.scale = 1f;
            this.scaleW = 0f;
            this.scaleH = 0f;
            this.desktopW = 0;
            this.desktopH = 0;

            this.scaleW = scale * desktopW;
            this.scaleH = scale * desktopH;
            this.scale = scale;
            this.desktopW = desktopW;
            this.desktopH = desktopH;
        }

        @Override
        public String toString() {
            return "ScalePoint [scale=" + scale + ", scaleW=" + scaleW + ", scaleH="
                    + scaleH + ", desktopW=" + desktopW + ", desktopH=" + desktopH + "]";
        }
    }
}
