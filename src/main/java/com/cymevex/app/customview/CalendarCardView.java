package com.cymevex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.cymevex.app.bean.CustomDateBean;
import com.cymevex.app.utils.DateUtil;

import java.util.Calendar;

/**
 * One month of the track calendar: it tells changeDate of the month it shows when it is made and
 * when it slides to the next or previous month; a tap on a day picks it (clickDate).
 */
public class CalendarCardView extends View {

	public interface OnCellClickListener {
		void clickDate(CustomDateBean date);

		void changeDate(CustomDateBean date);
	}

	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private final OnCellClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CustomDateBean showDate = CustomDateBean.today();

	public CalendarCardView(Context context, OnCellClickListener listener) {
		super(context);
		this.listener = listener;
		paint.setTextAlign(Paint.Align.CENTER);
		listener.changeDate(showDate);
	}

	public CustomDateBean getMyShowDate() {
		return showDate;
	}

	public void setMyShowDate(CustomDateBean date) {
		showDate = date;
		invalidate();
		listener.changeDate(date);
	}

	public void leftSlide() {
		setMyShowDate(new CustomDateBean(showDate.year, showDate.month - 1, 1));
	}

	public void rightSlide() {
		setMyShowDate(new CustomDateBean(showDate.year, showDate.month + 1, 1));
	}

	/** Column (0 Sunday) of the month's first day. */
	private int firstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(showDate.year, showDate.month - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = getHeight() / (float) ROWS;
		paint.setTextSize(cellHeight / 3);
		int days = DateUtil.getDaysByYearMonth(showDate.year, showDate.month);
		int first = firstColumn();
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			paint.setColor(day == showDate.day ? Color.rgb(30, 136, 229) : Color.DKGRAY);
			canvas.drawText(String.valueOf(day), (cell % COLUMNS + 0.5f) * cellWidth,
					(cell / COLUMNS + 0.65f) * cellHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int column = (int) (event.getX() * COLUMNS / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight());
			int day = row * COLUMNS + column - firstColumn() + 1;
			if (day >= 1 && day <= DateUtil.getDaysByYearMonth(showDate.year, showDate.month)) {
				showDate = new CustomDateBean(showDate.year, showDate.month, day);
				invalidate();
				listener.clickDate(showDate);
			}
		}
		return true;
	}
}
