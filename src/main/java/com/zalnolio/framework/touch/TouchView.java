/*
 * Draws a colored circle for each finger that is currently down, sized by its pressure.
 * handleTouch keeps a map from pointer ID to a pooled TouchPoint. It adds points on down events,
 * updates them on move, and removes and recycles them on up or cancel, then requests a redraw with
 * postInvalidate. onDraw walks the map and draws each point, picking a color from a ten-entry
 * table by pointer ID. The TouchPoint objects come from one static pool of ten shared by all
 * instances.
 */
package com.zalnolio.framework.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class TouchView extends View {

    /**
     * onDraw uses touching together with count, the pointer count of the latest event, to decide
     * whether to clear the map instead of drawing.
     */
    private boolean touching = false;
    private int count = 0;
    private Paint circlePaint;
    private Paint textPaint;
    private Paint strokePaint;
    private float radius;
    private float strokeWidth;
    /**
     * Indexed by pointer ID modulo 10, so pointer ID 12 is drawn in colors[2].
     */
    public final int[] colors = new int[] {
            0xffffffff, 0xffaa66cc, 0xff99cc00, 0xffffbb33,
            0xffff4444, 0xff0099cc, 0xff9933cc, 0xff669900,
            0xffff8800, 0xffcc0000
    };

    /**
     * Keyed by pointer ID rather than pointer index, because indices shift when other fingers lift
     * while IDs stay stable.
     */
    private SparseArray<TouchPoint> touchPoints = new SparseArray<TouchPoint>(10);

    public TouchView(Context context) {
        super(context);
        initPaints();
    }

    public boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();
        touching = true;
        count = event.getPointerCount();
        // Masking strips the pointer index packed into the action, so POINTER_DOWN and POINTER_UP
        // match whichever finger changed.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // ACTION_DOWN always refers to the first pointer, at index 0.
                final int pointerIndex = 0;
                final int id = event.getPointerId(pointerIndex);
                TouchPoint p = TouchPoint.obtain(event.getX(pointerIndex),
                        event.getY(pointerIndex), event.getPressure(pointerIndex));
                p.label = "id: " + pointerIndex;
                touchPoints.put(id, p);
                touching = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // getActionIndex gives the index of the finger that just went down; its pointer ID
                // keys the map.
                final int pointerIndex = event.getActionIndex();
                final int id = event.getPointerId(pointerIndex);
                TouchPoint p = TouchPoint.obtain(event.getX(pointerIndex),
                        event.getY(pointerIndex), event.getPressure(pointerIndex));
                p.label = "id: " + id;
                touchPoints.put(id, p);
                touching = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Move must check every points, because it cannot tell which point has moved.
                for (int size = event.getPointerCount(), i = 0; i < size; i++) {
                    final int id = event.getPointerId(i);
                    TouchPoint p = touchPoints.get(id);
                    // IDs with no entry in the map are skipped rather than added.
                    if (p != null) {
                        p.set(event.getX(i), event.getY(i), event.getPressure(i));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final int pointerIndex = 0;
                final int id = event.getPointerId(pointerIndex);
                TouchPoint p = touchPoints.get(id);
                // The point is removed from the map before it is recycled, so the map never holds
                // an object the pool may hand out again.
                touchPoints.remove(id);
                if (p != null) {
                    p.recycle();
                }
                touching = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = event.getActionIndex();
                final int id = event.getPointerId(pointerIndex);
                TouchPoint p = touchPoints.get(id);
                touchPoints.remove(id);
                if (p != null) {
                    p.recycle();
                }
                // touching becomes false even though other fingers remain down. Because count is
                // still 2 or more here, onDraw keeps drawing the remaining points.
                touching = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Repeatedly removing index 0 drains every entry, recycling each one, without any
                // index shifting under a loop.
                while (touchPoints.size() > 0) {
                    TouchPoint p = touchPoints.valueAt(0);
                    touchPoints.removeAt(0);
                    if (p != null) {
                        p.recycle();
                    }
                }
                touching = false;
                break;
            }
        }

        postInvalidate();
        // Every event is reported as consumed, whatever its action.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // After the last finger lifts, ACTION_UP leaves touching false and count at 1, so the map
        // is emptied and no circle is drawn.
        if (!touching && count == 1) {
        	touchPoints.clear();
            return;
        }
        for (int i = 0; i < touchPoints.size(); i++) {
            final int id = touchPoints.keyAt(i);
            final TouchPoint p = touchPoints.valueAt(i);
            drawPoint(canvas, id, p);
        }
    }

    private void initPaints() {
        DisplayMetrics m = getResources().getDisplayMetrics();
        // The radius is 15 dp converted to pixels; for example, it is 30 px at density 2.
        radius = m.density * 15F;

        circlePaint = new Paint();

        textPaint = new Paint();
        textPaint.setTextSize(27.F);
        textPaint.setColor(0xFFFFFFFF);

        strokeWidth = m.density * 15F;
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(0xFFFFD060);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    protected void drawPoint(Canvas canvas, int id, TouchPoint point) {
        // Colors cycle through the ten-entry table by pointer ID.
        final int color = colors[id % colors.length];
        circlePaint.setColor(color);

        // Pressure above 1 is capped, so a circle never exceeds the radius; pressure 0.5 at
        // density 2 gives r = 15 px.
        float r = radius * Math.min(point.pressure, 1.f);
        canvas.drawCircle(point.x, point.y, r, circlePaint);
    }

    static final class TouchPoint {
    	
        /**
         * Shared by all TouchView instances. It keeps at most ten spare points, and any point
         * released beyond that is not kept.
         */
        private static final ObjectPools.ObjectPool<TouchPoint> POOL = new ObjectPools.ObjectPool<TouchPoint>(10);

        public float x, y, pressure = 0.f;
        public String label = null;

        /**
         * Reuses a pooled point when one is free, otherwise allocates a new one. set overwrites x,
         * y and pressure, but label keeps its previous value until the caller sets it.
         */
        public static TouchPoint obtain(float x, float y, float pressure) {
            TouchPoint p = POOL.acquire();
            if (p == null) {
                p = new TouchPoint();
            }
            p.set(x, y, pressure);
            return p;
        }

        public TouchPoint() {
        }

        public void set(float x, float y, float pressure) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
        }

        public void recycle() {
            // The release result is ignored, so a point released into a full pool is simply not
            // kept. Releasing a point that is already pooled throws IllegalStateException.
            POOL.release(this);
        }
    }
}
