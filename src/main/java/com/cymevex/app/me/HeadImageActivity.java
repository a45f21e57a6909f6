package com.cymevex.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymevex.app.db.Access;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

import java.util.Map;

/**
 * The member's profile: name, member number and phone, and the property company they belong to,
 * which opens the property companies (WuYeActivity) to change it.
 */
public class HeadImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_image);
		setTitleText("个人资料");
		findViewById(R.id.property_tv).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Map<String, String> user = Access.getSingleMap("select * from T_USER");
		((TextView) findViewById(R.id.profile_tv)).setText(user.get("USER_NAME") + "\n" + user.get("USER_NUMBER") + "\n"
				+ user.get("USER_PHONE"));
		((TextView) findViewById(R.id.property_tv)).setText("物业：" + PreferenceUtil.getProperty(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.property_tv) {
			Bundle bundle = new Bundle();
			bundle.putString("name", PreferenceUtil.getProperty(this));
			jumpToPage(WuYeActivity.class, bundle, false, 0);
		}
	}
}
