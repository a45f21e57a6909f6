/*
 * Builds 24 hourly buckets for today, starting at midnight, and shows them in a HistogramView
 * through a PedometerRateAdapter. Each bucket gets fixed values: distance 500, steps 100, heat 12,
 * and 50 percent. The lookup and data fill run in onActivityCreated, because getView() only
 * returns the inflated layout after onCreateView has finished.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landenia.app.base.BaseFragment;
import com.cymevex.app.adapter.PedometerRateAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.PedometerRateBean;
import com.cymevex.app.utils.DateUtil;
import com.jimi.child.R;

public class PeMDayFragment extends BaseFragment{
	private HistogramView pedometer_his_view;
	private PedometerRateBean[] dayDatas = new PedometerRateBean[24];
	private PedometerRateAdapter dayAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_pedometer_day, null);
		
	
		return view;
	}
	
	private void initData() {
		// Midnight of today as "yyyy-MM-dd 00:00"; each bucket is offset from it.
		String firstHour = DateUtil.longToDate("yyyy-MM-dd", System.currentTimeMillis())+" 00:00";
		for(int i = 0; i< dayDatas.length;i++){
			dayDatas[i] = new PedometerRateBean();
			// Adds i hours in milliseconds, so i = 5 gives 5 × 3,600,000 = 18,000,000 ms after
			// midnight, which formats as "05:00".
			dayDatas[i].setTime(DateUtil.longToDate("yyyy-MM-dd HH:mm", DateUtil.dateToLong("yyyy-MM-dd HH:mm", firstHour)+60l*60l*1000l*i));
			dayDatas[i].setDis("500");
			dayDatas[i].setStep("100");
			dayDatas[i].setHeat("12");
			dayDatas[i].setPercentage(50);
		}
		dayAdapter = new PedometerRateAdapter(getActivity(), dayDatas);
		pedometer_his_view.setAdapter(dayAdapter);
	}

	private void findView() {
		// Requires onCreateView to have returned, so it is called from onActivityCreated.
		pedometer_his_view = (HistogramView) getView().findViewById(R.id.pedometer_his_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		setListener();
		initData();
	}

	private void setListener() {
		
	}
}
