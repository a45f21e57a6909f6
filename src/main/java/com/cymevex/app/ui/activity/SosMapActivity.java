package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Where an SOS message was sent from ("lat", "lon" of the message). */
public class SosMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("SOS 位置");
		((TextView) findViewById(R.id.info_tv)).setText(
				getIntent().getStringExtra("lat") + ", " + getIntent().getStringExtra("lon"));
	}
}
