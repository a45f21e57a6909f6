package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cymevex.app.ui.fragment.BloodPressFragment;
import com.cymevex.app.ui.fragment.GlucoseFragment;
import com.cymevex.app.ui.fragment.ThermostatFragment;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** The bound parent's month charts, a tab each: blood pressure, blood sugar, temperature. */
public class HealthChartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_chart);
		setTitleText("健康趋势");
		for (int id : new int[] { R.id.chart_tab_pressure, R.id.chart_tab_sugar, R.id.chart_tab_temperature }) {
			findViewById(id).setOnClickListener(this);
		}
		if (savedInstanceState == null) {
			show(new BloodPressFragment());
		}
	}

	private void show(Fragment chart) {
		getSupportFragmentManager().beginTransaction().replace(R.id.chart_container, chart).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chart_tab_pressure) {
			show(new BloodPressFragment());
		} else if (v.getId() == R.id.chart_tab_sugar) {
			show(new GlucoseFragment());
		} else if (v.getId() == R.id.chart_tab_temperature) {
			show(new ThermostatFragment());
		}
	}
}
