/*
 * Renders heart rate entries as histogram columns, one RateBean per column. Each bar's height
 * scales the bean's percentage, capped at 135, against maxViewHeight from HistogramBaseAdapter.
 * The bar colour depends on the average rate, and flag picks how the time labels are trimmed.
 * setHistograms swaps the list without notifying.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.data.RateBean;
import com.jimi.child.R;

import java.util.ArrayList;

public class HealthRateAdapter extends HistogramBaseAdapter {

	private Context mContext;
	private ArrayList<RateBean> rates =new ArrayList<RateBean>();
	/**
	 * 1 shows the last five characters of time; 2 shows the full time plus the last five of
	 * minute; 3 shows the last five of both; any other value leaves the labels as they were.
	 */
	private int flag;

	public HealthRateAdapter(Context context, ArrayList<RateBean> rates,int flag) {
		this.mContext = context;
		this.rates = rates;
		this.flag=flag;
	}

	/**
	 * No notifyDataSetChanged is made, so the caller must trigger a refresh after swapping.
	 */
	public void setHistograms(ArrayList<RateBean> rates) {
		this.rates = rates;
	}

	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public Object getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.health_rate_item, null);
			holder = new ViewHolder();
			holder.tv_value = (TextView) convertView.findViewById(R.id.value_tv);
			holder.time_tv=(TextView) convertView.findViewById(R.id.time_tv);
			holder.v_histogram = convertView.findViewById(R.id.v_histogram);
			holder.minute_tv=(TextView) convertView.findViewById(R.id.minute_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RateBean rate = rates.get(position);
		float persentage = rate.getPercentage();
		// 柱状条用的布局
		convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A positive average shows the value with a "BMP" suffix; zero or below shows the no-data
		// text.
		if (rate.getAverRate()>0) {
			holder.tv_value.setText(rate.getAverRate()+"BMP");
		} else {
			holder.tv_value.setText("无数据");
		}
		if (flag ==1) {
			// The substring needs a time string at least five characters long; for a 16-character
			// string it keeps characters 11 to 15.
			holder.time_tv.setText(rate.getTime().substring(rate.getTime().length()-5, rate.getTime().length()));
		}else if (flag ==2) {
			holder.time_tv.setText(rate.getTime());
			holder.minute_tv.setText(rate.getMinute().substring(rate.getMinute().length()-5, rate.getMinute().length()));
		}else if (flag ==3) {
			holder.time_tv.setText(rate.getTime().substring(rate.getTime().length()-5, rate.getTime().length()));
			holder.minute_tv.setText(rate.getMinute().substring(rate.getMinute().length()-5, rate.getMinute().length()));
		}
		// Capping keeps a bar under the box: 135/160*0.9 is about 0.76 of maxViewHeight. With
		// maxViewHeight 400 and percentage 80: 400*0.5*0.9 = 180.
		if (persentage> 135) {
			persentage = 135;
		}
		int height = (int) (maxViewHeight * (persentage / 160) * 0.9);
		// The existing params are edited in place, which relies on the bar's parent being a
		// LinearLayout.
		LinearLayout.LayoutParams Layoutparams = (LinearLayout.LayoutParams) holder.v_histogram.getLayoutParams();
		Layoutparams.height = height;
		// Averages from just above 0 to below 50 are green, 50 to 100 are blue and above 100 are
		// orange; an average of zero or below keeps a recycled row's earlier colour.
		if (rate.getAverRate()>0&&rate.getAverRate()<50) {
			holder.v_histogram.setBackgroundResource(R.color.health_rate_green);
		}else if (rate.getAverRate()>=50&&rate.getAverRate()<=100) {
			holder.v_histogram.setBackgroundResource(R.color.health_rate_blue);
		}else if (rate.getAverRate()>100) {
			holder.v_histogram.setBackgroundResource(R.color.health_step_orange);
		}
		return convertView;
	}
	static class ViewHolder {
		private TextView tv_value;
		private TextView time_tv;
		private TextView minute_tv;
		private View v_histogram;
	}
}
