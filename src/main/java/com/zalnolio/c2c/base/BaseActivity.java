package com.zalnolio.c2c.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the c2c screens: shows getLayoutResId() and hands the intent to init; toasts, a
 * progress dialog and a bottom dialog; postFinishNotify closes the other c2c screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

	private static final List<BaseActivity> alive = new ArrayList<BaseActivity>();

	protected final String TAG = getClass().getSimpleName();
	private ProgressDialog progressDialog;
	private Dialog bottomDialog;

	public interface OnBottomDialogCallback {
		void onInitView(View view);

		void onCancel(DialogInterface dialog);
	}

	public abstract int getLayoutResId();

	public abstract void init(android.content.Intent intent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alive.add(this);
		setContentView(getLayoutResId());
		init(getIntent());
	}

	@Override
	protected void onDestroy() {
		alive.remove(this);
		cancelProgressDialog();
		cancelBottomDialog();
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T find(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	/** Finds a view; with click true its clicks go to onClick(id). */
	public <T extends View> T find(int id, boolean click) {
		T view = find(id);
		if (click && view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.onClick(v.getId());
				}
			});
		}
		return view;
	}

	/** A click on a view found with find(id, true). */
	public void onClick(int id) {
	}

	/** Shows the picture at uri, with the given images while loading, for no uri and on failure. */
	public void loadImage(String uri, ImageView imageView, int loadingIcon, int emptyUriIcon, int failIcon) {
		ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingIcon).showImageForEmptyUri(emptyUriIcon).showImageOnFail(failIcon)
				.cacheInMemory(true).cacheOnDisk(true).build());
	}

	protected void Logd(String msg) {
		Log.d(TAG, msg);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showProgressDialog(String msg) {
		cancelProgressDialog();
		progressDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** Shows layoutId at the bottom of the screen; callback sets up its views. */
	public void showBottomDialog(int layoutId, final OnBottomDialogCallback callback) {
		cancelBottomDialog();
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		bottomDialog = new Dialog(this);
		bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bottomDialog.setContentView(view);
		Window window = bottomDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (callback != null) {
			callback.onInitView(view);
			bottomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.onCancel(dialog);
				}
			});
		}
		bottomDialog.show();
	}

	public void cancelBottomDialog() {
		if (bottomDialog != null) {
			bottomDialog.dismiss();
			bottomDialog = null;
		}
	}

	/** Closes every other c2c screen, as on log-out. */
	protected void postFinishNotify() {
		for (BaseActivity activity : new ArrayList<BaseActivity>(alive)) {
			if (activity != this) {
				activity.finish();
			}
		}
	}
}
