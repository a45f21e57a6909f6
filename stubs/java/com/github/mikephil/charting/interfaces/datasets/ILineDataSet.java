// Part of the MPAndroidChart stand-in: a line's values.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getValues();

    String getLabel();

    boolean isVisible();

    int getColor();
}
