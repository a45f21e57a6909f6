package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Medication reminders set for the bound parent. */
public class MedicationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("用药提醒");
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.info_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的用药提醒");
	}
}
