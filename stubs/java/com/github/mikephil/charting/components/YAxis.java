// Part of the MPAndroidChart stand-in: a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean startAtZero;

    public boolean isStartAtZero() {
        return startAtZero;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setSpaceBottom(float percent) {
    }

    public void setSpaceTop(float percent) {
    }
}
