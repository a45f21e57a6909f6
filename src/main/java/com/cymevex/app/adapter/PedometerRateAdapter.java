package com.cymevex.app.adapter;

import android.content.Context;

import com.cymevex.app.data.PedometerRateBean;
import com.cymevex.app.data.StepBean;

import java.util.ArrayList;
import java.util.Arrays;

/** The pedometer pages' columns, one per PedometerRateBean, drawn as HealthStepAdapter draws steps. */
public class PedometerRateAdapter extends HealthStepAdapter {

	public PedometerRateAdapter(Context context, PedometerRateBean[] datas) {
		super(context, new ArrayList<StepBean>(Arrays.asList(datas)), 1);
	}
}
