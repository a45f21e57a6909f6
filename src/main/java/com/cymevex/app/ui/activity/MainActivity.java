package com.cymevex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cymevex.app.db.Access;
import com.cymevex.app.family.MyPhotoViewActivity;
import com.cymevex.app.me.HeadImageActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PaymentHistoryActivity;
import com.cymevex.app.me.SettingActivity;
import com.cymevex.app.me.SystemMessageActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.ui.fragment.DiscoverFragment;
import com.cymevex.app.ui.fragment.MyFamilyFragment;
import com.cymevex.app.ui.fragment.RemoteFragment;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/**
 * The home screen: its tabs are the care functions for the bound parent (RemoteFragment), the
 * adverts and links of DiscoverFragment, the family's photos (MyFamilyFragment) and the "me"
 * page with the member's own screens (profile, family, photos, payments, messages, system
 * messages, health charts, settings); "currentItem" 1 opens it on discover, 2 on the photos, 3 on
 * the "me" page. The messages entry shows a red point while unread messages wait.
 */
public class MainActivity extends BaseActivity implements RemoteFragment.showRedPoint {

	private static final int ITEM_DISCOVER = 1;
	private static final int ITEM_FAMILY = 2;
	private static final int ITEM_ME = 3;
	private int item = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitleText(R.string.app_name);
		for (int id : new int[] { R.id.main_messages, R.id.main_tab_home, R.id.main_tab_discover, R.id.main_tab_family, R.id.main_tab_me, R.id.me_family, R.id.me_photos, R.id.me_messages, R.id.me_health, R.id.me_profile, R.id.me_payments,
				R.id.me_system, R.id.me_settings }) {
			findViewById(id).setOnClickListener(this);
		}
		showItem(getIntent().getIntExtra("currentItem", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showItem(intent.getIntExtra("currentItem", 0));
	}

	private void showItem(int item) {
		if (item != ITEM_ME && item != this.item) {
			// each tab's fragment is added once and then shown or hidden: its receivers live as long as it does
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < ITEM_ME; i++) {
				Fragment tab = getSupportFragmentManager().findFragmentByTag("tab" + i);
				if (tab != null) {
					if (i == item) transaction.show(tab); else transaction.hide(tab);
				} else if (i == item) {
					transaction.add(R.id.main_container, i == ITEM_FAMILY ? new MyFamilyFragment() : i == ITEM_DISCOVER ? new DiscoverFragment() : new RemoteFragment(), "tab" + i);
				}
			}
			transaction.commitNow();
			this.item = item;
		}
		findViewById(R.id.main_container).setVisibility(item == ITEM_ME ? View.GONE : View.VISIBLE);
		findViewById(R.id.main_me).setVisibility(item == ITEM_ME ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRedPoint();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.main_messages || id == R.id.me_messages) {
			jumpToPage(PushMessageAvtivity.class, null, false, 0);
		} else if (id == R.id.main_tab_home) {
			showItem(0);
		} else if (id == R.id.main_tab_discover) {
			showItem(ITEM_DISCOVER);
		} else if (id == R.id.main_tab_family) {
			showItem(ITEM_FAMILY);
		} else if (id == R.id.main_tab_me) {
			showItem(ITEM_ME);
		} else if (id == R.id.me_photos) {
			Bundle bundle = new Bundle();
			bundle.putString("TAG", "MY_PHOTO");
			bundle.putString("head_nick", Access.getSingleMap("select * from T_USER").get("USER_NAME"));
			jumpToPage(MyPhotoViewActivity.class, bundle, false, 0);
		} else if (id == R.id.me_profile) {
			jumpToPage(HeadImageActivity.class, null, false, 0);
		} else if (id == R.id.me_payments) {
			jumpToPage(PaymentHistoryActivity.class, null, false, 0);
		} else if (id == R.id.me_system) {
			Bundle bundle = new Bundle();
			bundle.putString("messageId", ""); // no id asks the server for its newest system message
			jumpToPage(SystemMessageActivity.class, bundle, false, 0);
		} else if (id == R.id.me_settings) {
			jumpToPage(SettingActivity.class, null, false, 0);
		} else if (id == R.id.me_health) {
			jumpToPage(HealthChartActivity.class, null, false, 0);
		} else if (id == R.id.me_family) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", "1");
			jumpToPage(MyFamilyActivity.class, bundle, false, 0);
		}
	}

	@Override
	public void showRedPoint() {
		boolean unread = Access.getListMap("select * from T_USERUNREAD").size() > 0;
		findViewById(R.id.main_red_point).setVisibility(unread ? View.VISIBLE : View.GONE);
	}
}
