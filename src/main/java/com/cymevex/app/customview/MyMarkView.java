/*
 * A MarkerView for MPAndroidChart charts that labels the highlighted entry in one of three modes
 * chosen by mType. In mode 0 it shows a yValues string with ℃, in mode 1 it shows the value in
 * mmol/L with a sugarType label, and any other mode classifies blood pressure or heart rate. The
 * entry's x, truncated to int, indexes every array, so entries must sit at whole-number x values
 * inside the arrays' bounds. Each constructor fills only the arrays its mode reads. draw centres
 * the marker horizontally on the point with its bottom edge at the point.
 */
package com.cymevex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.cymevex.app.utils.Logger;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.jimi.child.R;

import java.util.ArrayList;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class MyMarkView extends MarkerView {

    /**
     * These initializers run after super has inflated layoutResource, so findViewById resolves
     * against that layout; an id it lacks yields null.
     */
    private TextView time_chart_tv = (TextView) findViewById(R.id.time_chart_tv);
    private TextView thermo_chart_tv = (TextView) findViewById(R.id.thermo_chart_tv);
    private TextView label_tv = (TextView) findViewById(R.id.label_tv);
    /**
     * Set only by the second constructor and read only when mType is 1.
     */
    private ArrayList<String> sugarType;
    private String[] xValues;
    private String[] yValues;
    /**
     * Set only by the third constructor; refreshContent's default branch parses them as floats.
     */
    private String[] high_values;
    private String[] low_values;
    private String[] rate_values;
    private int mType;

    public MyMarkView(Context context, int layoutResource, String[] valuesx, String[] valuesy, int Type) {
        super(context, layoutResource);
        this.xValues = valuesx;
        this.yValues = valuesy;
        this.mType = Type;
    }

    public MyMarkView(Context context, int layoutResource, String[] valuesx, String[] valuesy, int Type, ArrayList<String> sugar_type) {
        super(context, layoutResource);
        this.xValues = valuesx;
        this.yValues = valuesy;
        this.mType = Type;
        this.sugarType = sugar_type;
    }

    public MyMarkView(Context context, int layoutResource, String[] valuesx, String[] high, String[] low, String[] rate, int Type) {
        super(context, layoutResource);
        this.xValues = valuesx;
        this.high_values = high;
        this.low_values = low;
        this.rate_values = rate;
        this.mType = Type;
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // (int) truncates, so an entry at x 3.0 reads index 3.
        float x = e.getX();
        float y = e.getY();

        Logger.e("refreshContent", highlight.getDrawY() + "");
        Logger.e("refreshContent", e.getY() + "");
        Logger.e("refreshContent", e.getData() + "");
        Logger.e("refreshContent", highlight.getDrawY() + "");
        Logger.e("refreshContent", highlight.getY() + "");
        Logger.e("refreshContent", highlight.getYPx() + "");

        // Mode 0 reads yValues and ignores e.getY.
        if (mType == 0) {
            time_chart_tv.setText(xValues[(int) e.getX()]);
            thermo_chart_tv.setText(yValues[(int) e.getX()] + "℃");
        } else if (mType == 1) {
            time_chart_tv.setText(xValues[(int) e.getX()]);
            thermo_chart_tv.setText(e.getY() + "mmol/L");
            // sugarType must have an element at each index used, or get throws.
            label_tv.setText(sugarType.get((int) e.getX()) + ":");
        }else {
            time_chart_tv.setText(xValues[(int) e.getX()]);
            // Uses exact float equality, and high is checked first. For example, with high "120"
            // and low "80" at index 2, y 80.0 gives the 低压 label, and any other y is labelled 心率.
            if (y == Float.parseFloat(high_values[(int) e.getX()])) {
                thermo_chart_tv.setText(e.getY() + "");
                label_tv.setText("高压" + ":");
            } else if (y == Float.parseFloat(low_values[(int) e.getX()])) {
                thermo_chart_tv.setText(e.getY() + "");
                label_tv.setText("低压" + ":");
            } else {
                thermo_chart_tv.setText(e.getY() + "");
                label_tv.setText("心率" + ":");
            }
        }

        // The super call in MPAndroidChart re-measures and lays out the marker, so it must follow
        // the setText calls.
        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        // The offset comes from MPAndroidChart's MarkerView and adjusts the marker's position.
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        int saveId = canvas.save();
        // translate to the correct position and draw
        canvas.translate(offset.x + posX - getWidth() / 2, offset.y + posY - getHeight());
        // Calls View.draw(Canvas), the one-argument overload, so this is not recursion.
        draw(canvas);
        // Restores the canvas so the translation does not affect later chart drawing.
        canvas.restoreToCount(saveId);
    }
}
