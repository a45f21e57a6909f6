// Part of the MPAndroidChart stand-in (MPAndroidChart is served by no registry here): a line
// chart that draws its data's visible lines with a circle on each value, the x labels from the
// x axis's formatter and the left axis's range; a tap picks the nearest value, tells the
// listener and shows the marker view over it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private static final float PAD = 40f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;
    private MarkerView marker;
    private Entry picked;
    private float extraBottom;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        picked = null;
        invalidate();
    }

    public void clear() {
        data = null;
        picked = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** The data's range, as the axes set it. */
    private boolean measureRange() {
        if (data == null) {
            return false;
        }
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return false;
        }
        minX = xAxis.getAxisMinimum(minX);
        maxX = xAxis.getAxisMaximum(maxX);
        minY = axisLeft.isStartAtZero() ? 0 : axisLeft.getAxisMinimum(minY);
        maxY = axisLeft.getAxisMaximum(maxY);
        return true;
    }

    private float px(float x) {
        return PAD + (maxX == minX ? 0.5f : (x - minX) / (maxX - minX)) * (getWidth() - 2 * PAD);
    }

    private float py(float y) {
        float bottom = getHeight() - PAD - extraBottom;
        return bottom - (maxY == minY ? 0.5f : (y - minY) / (maxY - minY)) * (bottom - PAD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measureRange()) {
            return;
        }
        paint.setTextSize(xAxis.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(xAxis.getTextColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), px(x), getHeight() - PAD / 2 - extraBottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(String.valueOf(maxY), PAD / 2, py(maxY), paint);
            canvas.drawText(String.valueOf(minY), PAD / 2, py(minY), paint);
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getValues().isEmpty()) {
                continue;
            }
            LineDataSet line = (LineDataSet) set;
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getLineWidth() * getResources().getDisplayMetrics().density);
            paint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            for (int i = 0; i < set.getValues().size(); i++) {
                Entry e = set.getValues().get(i);
                if (i == 0) {
                    path.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getValues()) {
                canvas.drawCircle(px(e.getX()), py(e.getY()), line.getCircleRadius(), paint);
            }
        }
        if (picked != null && marker != null) {
            marker.draw(canvas, px(picked.getX()), py(picked.getY()));
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(PAD, getHeight() - PAD - extraBottom, getWidth() - PAD, getHeight() - PAD - extraBottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (!measureRange()) {
            return true;
        }
        float best = Float.MAX_VALUE;
        int bestSet = -1;
        Entry nearest = null;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(s);
            if (!set.isVisible() || !set.isHighlightEnabled()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float d = (float) Math.hypot(px(e.getX()) - event.getX(), py(e.getY()) - event.getY());
                if (d < best) {
                    best = d;
                    nearest = e;
                    bestSet = s;
                }
            }
        }
        picked = nearest;
        if (nearest == null) {
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(nearest.getX(), nearest.getY(), bestSet, py(nearest.getY()));
            if (marker != null) {
                marker.refreshContent(nearest, highlight);
            }
            if (listener != null) {
                listener.onValueSelected(nearest, highlight);
            }
        }
        invalidate();
        return true;
    }
}
