package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Quick-dial contacts of the bound parent; listcount is how many the parent's phone holds. */
public class ShortcutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("快捷联系人");
		String parentId = PreferenceUtil.getParentID(this);
		String listcount = getIntent().getStringExtra("listcount");
		((TextView) findViewById(R.id.info_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的快捷联系人，最多 " + listcount + " 个");
	}
}
