/*
 * Builds one bucket per day of the current month, starting on its first day, and shows them in a
 * HistogramView through a PedometerRateAdapter. Each bucket gets fixed values: distance 500, steps
 * 100, heat 12, and 50 percent. The view lookup and fill run in onActivityCreated, after the
 * layout exists.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import com.landenia.app.base.BaseFragment;
import com.cymevex.app.adapter.PedometerRateAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.PedometerRateBean;
import com.cymevex.app.utils.DateUtil;
import com.jimi.child.R;

public class PeMMonthFragment extends BaseFragment{
	private HistogramView pedometer_his_view;
	/**
	 * The length is the number of days in the month when the fragment is constructed, so it is 28
	 * to 31.
	 */
	private PedometerRateBean[] monthDatas = new PedometerRateBean[Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)];
	private PedometerRateAdapter monthAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_pedometer_month, null);
		
		return view;
	}

	private void findView() {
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
	private void initData() {
		String firstDayOfMonth = DateUtil.getFirDayOfThisMonth();
		for(int i = 0; i< monthDatas.length;i++){
			monthDatas[i] = new PedometerRateBean();
			// The long suffixes matter here. For i = 30, 24 × 60 × 60 × 1000 × 30 = 2,592,000,000
			// ms, which is more than int's maximum of 2,147,483,647.
			monthDatas[i].setTime(DateUtil.longToDate("yyyy-MM-dd", DateUtil.dateToLong("yyyy-MM-dd", firstDayOfMonth)+24l*60l*60l*1000l*i));
			monthDatas[i].setDis("500");
			monthDatas[i].setStep("100");
			monthDatas[i].setHeat("12");
			monthDatas[i].setPercentage(50);
		}
		monthAdapter = new PedometerRateAdapter(getActivity(), monthDatas);
		pedometer_his_view.setAdapter(monthAdapter);
	}
}
