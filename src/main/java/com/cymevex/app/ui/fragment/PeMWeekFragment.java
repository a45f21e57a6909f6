/*
 * Builds seven daily buckets from Monday of the current week and shows them in a HistogramView
 * through a PedometerRateAdapter. Each day gets fixed values: distance 500, steps 100, heat 12,
 * and 50 percent. findView and initData run in onActivityCreated, because getView() is only set
 * once onCreateView has returned.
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

public class PeMWeekFragment extends BaseFragment{
	private HistogramView pedometer_his_view;
	/**
	 * One entry per weekday, from Monday (index 0) to Sunday (index 6).
	 */
	private PedometerRateBean[] weekDatas = new PedometerRateBean[7];
	private PedometerRateAdapter weekAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_pedometer_week, null);
		
	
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
		String firstDayOfWeek = DateUtil.getMondayOfThisWeek();
		for(int i = 0; i< weekDatas.length;i++){
			weekDatas[i] = new PedometerRateBean();
			// Adds i whole days in milliseconds to Monday. For example, i = 6 adds 518,400,000 ms
			// and gives Sunday's date as "yyyy-MM-dd".
			weekDatas[i].setTime(DateUtil.longToDate("yyyy-MM-dd", DateUtil.dateToLong("yyyy-MM-dd", firstDayOfWeek)+24l*60l*60l*1000l*i));
			weekDatas[i].setDis("500");
			weekDatas[i].setStep("100");
			weekDatas[i].setHeat("12");
			weekDatas[i].setPercentage(50);
		}
		weekAdapter = new PedometerRateAdapter(getActivity(), weekDatas);
		pedometer_his_view.setAdapter(weekAdapter);
		
	}
}
