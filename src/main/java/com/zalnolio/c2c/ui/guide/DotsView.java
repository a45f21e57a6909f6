/*
 * Builds a horizontal row of page-indicator dots as child ImageViews and marks one of them as
 * selected. createDots appends views sized and spaced by a Dot style, converted from dp to pixels.
 * Each view's background is a drawable resource, a plain color, or a selected/normal state list.
 * setPosition clears the selected flag on the view it last marked and sets it on the new index, so
 * it must run after createDots with an index below the child count. prePosition is the only state
 * kept between calls.
 */
package com.zalnolio.c2c.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DotsView extends LinearLayout {

    /**
     * Index of the dot selected last, or -1 before the first setPosition call; used to clear the
     * old selection.
     */
    private int prePosition = -1;

    public DotsView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public DotsView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DotsView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Default style: 12dp dots with 8dp side margins and no resource. Color.WHITE is 0xFFFFFFFF,
     * which is -1 as an int, so createDot treats it as no color and falls through to the state
     * list, which is what lets the selection show.
     */
    private Dot getDefDot() {
        Dot dot = new Dot();
        dot.color = Color.WHITE;
        dot.width = 12;
        dot.height = 12;
        dot.marginLeft = 8;
        dot.marginRight = 8;
        dot.drawble = -1;
        return dot;
    }

    /**
     * The state_selected entry must be added first: a StateListDrawable uses the first entry whose
     * states match, and the empty set matches every state, so the reverse order would always show
     * the grey shape.
     */
    private StateListDrawable getStateList() {
        GradientDrawable selectedDrawble = new GradientDrawable();
        selectedDrawble.setShape(GradientDrawable.OVAL);
        selectedDrawble.setCornerRadius(12);
        selectedDrawble.setColor(Color.parseColor("#539FFD"));

        GradientDrawable normalDrawble = new GradientDrawable();
        normalDrawble.setShape(GradientDrawable.OVAL);
        normalDrawble.setCornerRadius(12);
        normalDrawble.setColor(Color.parseColor("#CCCBCC"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                selectedDrawble);
        stateListDrawable.addState(new int[]{},
                normalDrawble);

        return stateListDrawable;
    }

    /**
     * 创建默认点
     * 
     * @param num
     *            点的个数
     */
    public void createDots(int num) {
        createDots(num, getDefDot());
    }

    /**
     * 创建点
     * 
     * @param num
     *            点的个数
     * @param dot
     *            点的样式
     */
    public void createDots(int num, Dot dot) {
        initNormalDots(num, dot);
    }

    /**
     * 设置当前位置所对应的点
     */
    public void setPosition(int position) {
        // Skips the clear on the first call, when no dot has been selected yet.
        if (prePosition != -1) {
            ((ImageView)getChildAt(prePosition)).setSelected(false);
        }
        prePosition = position;
        ((ImageView)getChildAt(position)).setSelected(true);
    }

    /**
     * 初始化普通点
     */
    private void initNormalDots(int size, Dot dot) {
        ImageView ivDots;
        // Each call appends views without removing any, so calling createDots twice leaves both
        // sets of dots in the row.
        for (int i = 0; i < size; i++) {
            ivDots = new ImageView(getContext());
            createDot(ivDots, dot);
        }
    }

    /**
     * 创建点
     */
    private void createDot(View view, Dot dot) {
        int width = dp2px(getContext(), dot.width);
        int height = dp2px(getContext(), dot.height);
        int top = dp2px(getContext(), dot.marginTop);
        int left = dp2px(getContext(), dot.marginLeft);
        int right = dp2px(getContext(), dot.marginRight);
        int bottom = dp2px(getContext(), dot.marginBottom);

        // The background is chosen in order: the resource if drawble is set, else the color unless
        // it is -1, else the selectable state list.
        if (dot.drawble != -1) {
            view.setBackground(getContext().getDrawable(dot.drawble));
        } else {
            if (dot.color != -1) {
                view.setBackgroundColor(dot.color);
            } else {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    view.setBackgroundDrawable(getStateList());
                } else {
                    view.setBackground(getStateList());
                }
            }
        }
        LayoutParams params = new LayoutParams(width, height);
        params.topMargin = top;
        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        addView(view, params);
    }

    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: at density 1.33, 12dp gives 15.96 + 0.5 =
        // 16.46 and becomes 16 instead of the truncated 15.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * 点的基本样式
     */
    public class Dot {
        /**
         * Sizes and margins are in dp and converted in createDot; margins default to 0. Dot is a
         * non-static inner class, so code outside needs a DotsView instance to create one, as
         * dotsView.new Dot().
         */
        public int width = 20;
        public int height = 20;
        public int marginTop;
        public int marginLeft;
        public int marginRight;
        public int marginBottom;
        public int color = Color.WHITE;
        /**
         * -1 means no drawable resource, so createDot falls back to the color.
         */
        public int drawble = -1;
    }
}
