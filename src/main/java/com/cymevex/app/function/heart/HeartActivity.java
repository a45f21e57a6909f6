package com.cymevex.app.function.heart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cymevex.app.ui.fragment.DayFragment;
import com.cymevex.app.ui.fragment.WeekFragment;
import com.jimi.child.R;
import com.landenia.app.base.BaseFragmentActivity;

/**
 * The bound parent's heart rate, today (DayFragment) or this week (WeekFragment); opened from the
 * home tab and from the heart-rate push.
 */
public class HeartActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = new Intent();
		in.putExtra("redFunction", "4"); // the server's message type of heart-rate rows in T_USERUNREAD
		in.setAction("REFRESH_RED");
		sendBroadcast(in);
		setContentView(R.layout.activity_heart);
		setTitleText("心率");
		findViewById(R.id.heart_day_tv).setOnClickListener(this);
		findViewById(R.id.heart_week_tv).setOnClickListener(this);
		if (savedInstanceState == null) {
			show(new DayFragment());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.heart_day_tv) {
			show(new DayFragment());
		} else if (v.getId() == R.id.heart_week_tv) {
			show(new WeekFragment());
		}
	}

	private void show(Fragment page) {
		getSupportFragmentManager().beginTransaction().replace(R.id.heart_container, page).commit();
	}
}
