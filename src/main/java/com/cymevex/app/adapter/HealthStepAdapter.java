/*
 * Renders step counts as histogram columns, one StepBean per column, each with a time label. Each
 * bar's height scales the bean's percentage, capped at 135, against maxViewHeight from
 * HistogramBaseAdapter, and every bar is orange. flag chooses between the full time text and its
 * last five characters.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.data.StepBean;
import com.jimi.child.R;

import java.util.ArrayList;

public class HealthStepAdapter extends HistogramBaseAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this initial list with the one it is given.
	 */
	ArrayList<StepBean> mSteps = new ArrayList<StepBean>();
	private int flag;

	public HealthStepAdapter(Context context, ArrayList<StepBean> steps,int flag) {
		this.mContext = context;
		this.mSteps = steps;
		this.flag=flag;
	}

	@Override
	public int getCount() {
		return mSteps.size();
	}

	@Override
	public Object getItem(int position) {
		return mSteps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.health_step_item, null);
			holder = new ViewHolder();
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.v_histogram = convertView.findViewById(R.id.v_histogram);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StepBean step = mSteps.get(position);
		float persentage = step.getPercentage();

		// 柱状条用的布局
		convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		Log.d("ygl","bean.getTime()=="+step.getTime());
		// flag 1 shows the full time; any other value keeps the last five characters, so the time
		// must be at least five characters long.
		if (flag==1) {
			holder.time_tv.setText( step.getTime());
		}else{
			holder.time_tv.setText( step.getTime().substring(step.getTime().length()-5, step.getTime().length()));
		}

		// With the cap, the tallest bar is 135/150*0.9 = 0.81 of maxViewHeight. With maxViewHeight
		// 300 and percentage 100: 300*(100/150)*0.9 = 180.
		if (persentage > 135) {
			persentage = 135;
		}
		int height = (int) (maxViewHeight * (persentage / 150) * 0.9);
		// Edited in place, relying on the bar's parent being a LinearLayout; the fixed orange
		// background is reapplied on every bind.
		LinearLayout.LayoutParams Layoutparams = (LinearLayout.LayoutParams) holder.v_histogram.getLayoutParams();
		Layoutparams.height = height;
		holder.v_histogram.setBackgroundResource(R.color.health_step_orange);
		return convertView;
	}

	static class ViewHolder {
		private TextView time_tv;
		private View v_histogram;
	}
}
