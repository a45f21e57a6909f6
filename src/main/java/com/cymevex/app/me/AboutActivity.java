package com.cymevex.app.me;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.framework.MyApplication;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** About the app: its name and version. */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("关于");
		((TextView) findViewById(R.id.info_tv)).setText(getString(R.string.app_name) + "\n版本 "
				+ MyApplication.getAppVersionCode(this));
	}
}
