// Part of the MPAndroidChart stand-in: the chart's description text, which this chart doesn't draw.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
