package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Emergency contacts of the bound parent (the current BINDER_ID). */
public class SosActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("紧急联系人");
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.info_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的紧急联系人");
	}
}
