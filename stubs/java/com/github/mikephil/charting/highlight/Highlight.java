// Part of the MPAndroidChart stand-in: a picked value, its data set and where it is drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final float drawY;

    public Highlight(float x, float y, int dataSetIndex, float drawY) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.drawY = drawY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public float getDrawY() {
        return drawY;
    }

    public float getYPx() {
        return drawY;
    }
}
