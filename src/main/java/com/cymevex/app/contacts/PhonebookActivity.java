package com.cymevex.app.contacts;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** The bound parent's phone book. */
public class PhonebookActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("通讯录");
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.info_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的通讯录");
	}
}
