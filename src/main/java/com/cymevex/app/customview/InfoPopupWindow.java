/*
 * A full-width, focusable popup that shows four strings in the show_info layout over a
 * semi-transparent black background, and dismisses itself when a touch is released above the top
 * of pop_layout.
 */
package com.cymevex.app.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jimi.child.R;

/**
 * 显示信息的PopupWindow
 *
 */
public class InfoPopupWindow extends PopupWindow {

    /**
     * Root of the inflated layout; the touch listener reads pop_layout's position from it.
     */
    private View mMenuView;

    public InfoPopupWindow(final Activity context, String nameString, String posString, String dateString, String timeString) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; width and height are set on the popup below instead.
        mMenuView = inflater.inflate(R.layout.show_info, null);

        name_tv = (TextView) mMenuView.findViewById(R.id.name_tv);
        pos_tv = (TextView) mMenuView.findViewById(R.id.pos_tv);
        date_tv = (TextView) mMenuView.findViewById(R.id.date_tv);
        time_tv = (TextView) mMenuView.findViewById(R.id.time_tv);

        name_tv.setText(nameString);
        pos_tv.setText(posString);
        date_tv.setText(dateString);
        time_tv.setText(timeString);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.menu_style);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // getTop is measured within pop_layout's parent, so it lines up with event.getY only
            // when that parent is mMenuView.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // Only the release is checked, so a press that starts outside but ends inside does
                // not dismiss.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view.
                return true;
            }
        });

    }

    /**
     * These are assigned once in the constructor and not changed afterwards.
     */
    private TextView name_tv, pos_tv, date_tv, time_tv;
}
