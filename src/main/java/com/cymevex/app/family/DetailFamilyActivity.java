package com.cymevex.app.family;

import android.os.Bundle;
import android.widget.TextView;

import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** A bound family member's details (BINDER_NAME, BINDER_PHONE, account); isBind opens it for editing. */
public class DetailFamilyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("家人详情");
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (extras.getBoolean("isBind")) {
			setTitleText("编辑家人");
		}
		((TextView) findViewById(R.id.info_tv)).setText(extras.getString("BINDER_NAME", "") + "\n" + extras.getString("BINDER_PHONE", "") + "\n" + extras.getString("account", ""));
	}
}
