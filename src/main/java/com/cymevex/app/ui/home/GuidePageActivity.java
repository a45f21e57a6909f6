package com.cymevex.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Shown on the first start only: it clears "is_first" and leads to the log-in. */
public class GuidePageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		findViewById(R.id.guide_enter_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_enter_btn) {
			PreferenceUtil.setBooleanValue(this, "is_first", false);
			startActivity(new Intent(this, EnterActivity.class));
			finish();
		}
	}
}
