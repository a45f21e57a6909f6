package com.cymevex.app.function.heart;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Heart-rate records of the bound parent, opened from the heart-rate push too. */
public class HeartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("心率");
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.info_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的心率记录");
	}
}
