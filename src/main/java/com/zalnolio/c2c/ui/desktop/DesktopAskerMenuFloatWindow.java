/*
 * Keeps one process-wide floating menu window for the requesting side of a remote-desktop session.
 * It stays on screen after the activity closes and is driven by taps on its toggle button.
 * showRemoteFloatView inflates the button and DesktopMenu into a float view once, guarded by
 * isShow. forceReleaseFloatView removes the view and clears the stored application context. Menu
 * code 8 opens a bottom exit dialog on that context; its Exit button stops VoIP and the desktop
 * request and releases the window, while the pause and mute items go straight to the SDK.
 */
package com.zalnolio.c2c.ui.desktop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;

public class DesktopAskerMenuFloatWindow {

	private static DesktopAskerMenuFloatWindow instance;
	private DesktopMenu mDmMenu;
	private Context context;
	private boolean isShow = false;
	private DesktopMenu.OnDesktopMenuListener desktopMenuListener;
	private boolean toggleMenu = false;
	private Dialog bottomDialog;

	private DesktopAskerMenuFloatWindow() {

	}

	/**
	 * Lazy creation with a second null check under the class lock; every caller shares this
	 * instance and its isShow state.
	 */
	public static DesktopAskerMenuFloatWindow getInstance() {
		if (instance == null) {
			synchronized (DesktopAskerMenuFloatWindow.class) {
				if (instance == null) {
					instance = new DesktopAskerMenuFloatWindow();
				}
			}
		}
		return instance;
	}

	private FloatViewHelper helper = new FloatViewHelper();

	public void showRemoteFloatView(Context context) {
		// The application context is stored before the isShow check, so a repeated call still
		// refreshes it; showBottomDialog needs it later, after any single activity has gone.
		this.context = context.getApplicationContext();
		if (isShow) {
			return;
		}

		isShow = true;
		toggleMenu = false;

		// The menu starts hidden with toggleMenu false, and the click handler flips both together
		// so the button matches the menu. For example, the first tap shows the menu and sets the
		// toggle on, and the second tap hides it again.
		View content = View.inflate(context, R.layout.float_desktop_menu, null);
		final ToggleButton btnMenu = (ToggleButton) content
				.findViewById(R.id.btn_menu);

		mDmMenu = (DesktopMenu) content.findViewById(R.id.dm_menu);
		mDmMenu.setVisibility(View.GONE);
		mDmMenu.setIdentity(DesktopMenu.Identity.asker);

		helper.setFloatView(context.getApplicationContext(), content);
		mDmMenu.setOnDesktopMenuListener(menuListener);
		helper.setOnFloatViewClickLisenter(new FloatViewHelper.OnFloatViewClickLisenter() {

			@Override
			public void onLongClick(View view) {
			}

			@Override
			public void onClick(View view) {
				Log.d("float_menu_log", "===========================onclick ======="
						+ toggleMenu);
				if (toggleMenu) {
					toggleMenu = false;
					mDmMenu.setVisibility(View.GONE);
				} else {
					toggleMenu = true;
					mDmMenu.setVisibility(View.VISIBLE);
				}
				btnMenu.setToggle(toggleMenu);
			}
		});
	}

	private DesktopMenu.OnDesktopMenuListener menuListener = new DesktopMenu.OnDesktopMenuListener() {

		@Override
		public void onItemClick(View view, int menu) {
			// Only code 8 is handled here, and it asks for confirmation through the exit dialog
			// instead of ending the session at once.
			switch (menu) {
			case 8:
				showExitDialog();
				break;
			}
		}

		@Override
		public void onGraphicPaused(boolean isPaused) {
			if (isPaused) {
				pauseLocalDesktop();
			} else {
				resumeLocalDesktop();
			}
		}

		@Override
		public void onVoiceMute(boolean isMute) {
			mute(isMute);
		}

		@Override
		public void onGraffiti(boolean isGraffiti) {

		}

	};

	/**
	 * Returns early when nothing is shown, so repeated calls do nothing. Afterwards context is
	 * null, so showBottomDialog must not run until the view is shown again.
	 */
	public void forceReleaseFloatView() {
		if (!isShow) {
			return;
		}
		isShow = false;
		helper.removeFloatView();
		this.context = null;
	}

	public void stopRequest() {
		A2ASDKDecorator.getInstance().getDesktopService().stopRequest();
	}

	protected void pauseLocalDesktop() {
		A2ASDKDecorator.getInstance().getDesktopService().pauseLocalDesktop();
	}

	protected void resumeLocalDesktop() {
		A2ASDKDecorator.getInstance().getDesktopService().resumeLocalDesktop();
	}

	private void stopVoipRequest() {
		A2ASDKDecorator.getInstance().getVoipService().stopVoip();
	}

	private void mute(boolean isMute) {
		A2ASDKDecorator.getInstance().getVoipService().setMute(isMute);
	}

	private void showExitDialog() {
		showBottomDialog(R.layout.dialog_desktop_exit,
				new BaseActivity.OnBottomDialogCallback() {

					@Override
					public void onInitView(View view) {
						final Button btnExit = (Button) view
								.findViewById(R.id.btn_user_exit);
						Button btnCancel = (Button) view
								.findViewById(R.id.btn_cancel);
						btnExit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// The dialog is dismissed first, then VoIP and the desktop request
								// are stopped and the float view is removed.
								cancelBottomDialog();
								stopVoipRequest();
								stopRequest();
								forceReleaseFloatView();
							}
						});
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								cancelBottomDialog();
							}
						});
					}

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
	}

	/**
	 * Built on the stored application context, so TYPE_SYSTEM_ALERT lets the dialog appear without
	 * an activity window. The window sits at the bottom, spans the full screen width, is offset by
	 * -20 on y, and takes its height from an unspecified measure(0, 0) of the content.
	 */
	protected void showBottomDialog(int layoutId,
			final BaseActivity.OnBottomDialogCallback callback) {

		bottomDialog = new Dialog(context, R.style.style_bottom_dialog);

		View contentView = LayoutInflater.from(context).inflate(layoutId, null);
		if (callback != null) {
			callback.onInitView(contentView);
		}
		bottomDialog.setContentView(contentView);

		Window dialogWindow = bottomDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialogWindow.setWindowAnimations(R.style.style_bottom_dialog_anim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = -20;
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		contentView.measure(0, 0);
		lp.height = contentView.getMeasuredHeight();
		lp.alpha = 9f;
		dialogWindow.setAttributes(lp);

		bottomDialog.setCancelable(true);
		// The dialog is cancelable, and any cancel, such as Back, is forwarded to the callback's
		// onCancel.
		bottomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel(dialog);
				}
			}
		});

		bottomDialog.show();
	}

	protected void cancelBottomDialog() {
		// Checks isShowing, so a call with no dialog, or one already dismissed, does nothing.
		if (bottomDialog != null && bottomDialog.isShowing()) {
			bottomDialog.dismiss();
		}
	}
}
