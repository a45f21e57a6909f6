package com.landenia.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.app.net.NetUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.jimi.child.R;

/**
 * Base of the app's screens: a title bar above the content (back button, title, right action
 * whose clicks go to onClick), messages, a progress dialog, checks and page jumps.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

	protected Context mContext = this;
	protected ProcessBusyReturn100 mProcessBusy = new ProcessBusyReturn100(this);
	private ProgressDialog progressDialog;
	private View titleBar;

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = LayoutInflater.from(this).inflate(R.layout.base_title, root, false);
		root.addView(titleBar);
		LayoutInflater.from(this).inflate(layoutResID, root, true);
		super.setContentView(root);
		titleBar.findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.findViewById(R.id.title_right_text).setOnClickListener(this);
	}

	public void setTitleText(String title) {
		setTitle(title);
		if (titleBar != null) {
			((TextView) titleBar.findViewById(R.id.title_tv)).setText(title);
		}
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public void setLeftTitleImage(int resId) {
		((ImageButton) titleBar.findViewById(R.id.title_left_btn)).setImageResource(resId);
	}

	public void setRightTitleText(int resId) {
		TextView right = (TextView) titleBar.findViewById(R.id.title_right_text);
		right.setVisibility(View.VISIBLE);
		right.setText(resId);
	}

	public void setRightTitleBg(int resId) {
		View right = titleBar.findViewById(R.id.title_right_text);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(resId);
	}

	public void setRightTitleGone() {
		titleBar.findViewById(R.id.title_right_text).setVisibility(View.GONE);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** Opens cls with extras; with forResult its answer comes back under requestCode. */
	public void jumpToPage(Class<?> cls, Bundle extras, boolean forResult, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (forResult) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(String message) {
		closeProgress();
		progressDialog = ProgressDialog.show(this, null, message, true, true);
	}

	public void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** True when a network is up; else says so. */
	public boolean checkInternet() {
		return checkInternet(this);
	}

	static boolean checkInternet(Context context) {
		if (NetUtils.isConnected(context)) {
			return true;
		}
		Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** Clicks of the title's right action and of views the screen listens to. */
	@Override
	public void onClick(View v) {
	}

	/** True when a member is bound; else asks to bind one first. */
	public boolean checkIsBind() {
		if (PreferenceUtil.getParentID(this).length() > 0) {
			return true;
		}
		showMessage(getString(R.string.please_bind_first));
		return false;
	}

	/** True when a member is logged in. */
	/** The logged-in member's id. */
	public String getId() {
		return PreferenceUtil.getId(this);
	}

	public boolean isLogin() {
		return PreferenceUtil.getId(this).length() > 0;
	}

	@Override
	protected void onDestroy() {
		closeProgress();
		super.onDestroy();
	}
}
