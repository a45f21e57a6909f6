package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.cymevex.app.db.Access;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.ui.fragment.RemoteFragment;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/**
 * The home screen: shows the care functions for the bound parent (RemoteFragment), and the
 * messages entry with a red point while unread messages wait.
 */
public class MainActivity extends BaseActivity implements RemoteFragment.showRedPoint {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitleText(R.string.app_name);
		findViewById(R.id.main_messages).setOnClickListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new RemoteFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRedPoint();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_messages) {
			jumpToPage(PushMessageAvtivity.class, null, false, 0);
		}
	}

	@Override
	public void showRedPoint() {
		boolean unread = Access.getListMap("select * from T_USERUNREAD").size() > 0;
		findViewById(R.id.main_red_point).setVisibility(unread ? View.VISIBLE : View.GONE);
	}
}
