package com.landenia.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.cymevex.app.utils.ProcessBusyReturn100;

/**
 * Base of the app's tabs: the same messages, checks and page jumps as BaseActivity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/** Set by tabs that answer the server's "busy" code. */
	protected ProcessBusyReturn100 mProcessBusy;
	/** The activity the tab is in, from when it is attached. */
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	/** dp in pixels on the screen of the context. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(String message) {
		((BaseActivity) getActivity()).showProgress(message);
	}

	public void closeProgress() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).closeProgress();
		}
	}

	public boolean checkInternet() {
		return BaseActivity.checkInternet(getActivity());
	}

	public boolean isLogin() {
		return ((BaseActivity) getActivity()).isLogin();
	}

	/** True when a member is bound; else asks to bind one first. */
	public boolean checkIsBind() {
		return ((BaseActivity) getActivity()).checkIsBind();
	}

	public void jumpToPage(Class<?> cls, Bundle extras, boolean forResult, int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (forResult) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	/** Clicks of the views that a page listens to; pages that listen override it. */
	@Override
	public void onClick(View v) {
	}
}
