/*
 * A panel of remote-control buttons (back, home, menu key, power, volume up and down, close) and
 * three toggles (graffiti, voice mute, desktop pause) that passes clicks to one
 * OnDesktopMenuListener. setIdentity decides which buttons are visible. setEventType decides which
 * key buttons are enabled, and changeBtnUIEnabled adjusts enabled states for each video UI stage.
 * changeBtnUIEnabled reads the eventType and isServiceEvent left by the last setEventType call, so
 * the order of these calls changes the result. All children are looked up in the constructor, so
 * every setter works right after construction.
 */
package com.zalnolio.c2c.ui.desktop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnolio.c2c.R;

public class DesktopMenu extends RelativeLayout implements
		MenuItemView.OnMenuItemClickListenr {

	/**
	 * Stage codes accepted by changeBtnUIEnabled; any other value changes nothing.
	 */
	public static final int UI_NORMAL = 0;
	public static final int UI_STARTING_VIDEO = 1;
	public static final int UI_STARTED_VIDEO = 2; // 正式开始视频
	public static final int UI_RESUME_VIDEO = 3;
	public static final int UI_PAUSE_VIDEO = 4;

	/**
	 * offer shows the key buttons, graffiti and mute but hides pause; asker shows only mute and
	 * pause.
	 */
	public enum Identity {
		offer, asker
	}

	private Identity identity = Identity.offer;

	public enum EventType {
		EVENT_TYPE_APP, EVENT_TYPE_SERVICE, EVENT_TYPE_NONE
	}

	/**
	 * Defaults to APP until setEventType runs; changeBtnUIEnabled branches on it.
	 */
	public EventType eventType = EventType.EVENT_TYPE_APP;

	private MenuItemView mMenuBackKey;
	private MenuItemView mMenuHomeKey;
	private MenuItemView mMenuMenuKey;
	private MenuItemView mMenuPowerKey;
	private MenuItemView mMenuVolumePlus;
	private MenuItemView mMenuVolumeMinus;

	private ToggleButton mMenuGraffiti;
	private ToggleButton mMenuVoiceMute;
	private ToggleButton mMenuDesktopPause;
	private MenuItemView mMenuClose;
	private OnDesktopMenuListener mDsMenuListener;

	/**
	 * Set true by EVENT_TYPE_SERVICE and false by EVENT_TYPE_APP; EVENT_TYPE_NONE leaves it as it
	 * was. It is read only for UI_RESUME_VIDEO.
	 */
	private boolean isServiceEvent;

	public DesktopMenu(Context context) {
		super(context);
		initView();
	}

	public DesktopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DesktopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {

		View menuView = View.inflate(getContext(), R.layout.view_desktop_menu,
				this);

		RelativeLayout rl_menu = (RelativeLayout) menuView
				.findViewById(R.id.rl_menu);

		mMenuBackKey = (MenuItemView) menuView.findViewById(R.id.menu_back);
		mMenuHomeKey = (MenuItemView) menuView.findViewById(R.id.menu_home);
		mMenuMenuKey = (MenuItemView) menuView.findViewById(R.id.menu_menukey);
		mMenuPowerKey = (MenuItemView) menuView.findViewById(R.id.menu_power);
		mMenuVolumePlus = (MenuItemView) menuView
				.findViewById(R.id.menu_volume_plus);
		mMenuVolumeMinus = (MenuItemView) menuView
				.findViewById(R.id.menu_volume_minus);

		mMenuGraffiti = (ToggleButton) menuView
				.findViewById(R.id.menu_graffiti);
		mMenuVoiceMute = (ToggleButton) menuView
				.findViewById(R.id.menu_voice_mute);
		mMenuDesktopPause = (ToggleButton) menuView
				.findViewById(R.id.menu_desktop_pause);
		mMenuClose = (MenuItemView) menuView.findViewById(R.id.menu_close);

		// Every key button reports to onMenuItemClick, which turns the view id into a listener
		// code.
		mMenuBackKey.setOnMenuItemClickListenr(this);
		mMenuHomeKey.setOnMenuItemClickListenr(this);
		mMenuMenuKey.setOnMenuItemClickListenr(this);
		mMenuPowerKey.setOnMenuItemClickListenr(this);
		mMenuClose.setOnMenuItemClickListenr(this);

		mMenuVolumePlus.setOnMenuItemClickListenr(this);
		mMenuVolumeMinus.setOnMenuItemClickListenr(this);

		// The toggles skip onMenuItemClick and call their own listener method with the new state;
		// the null checks allow clicks before a listener is set.
		mMenuGraffiti
				.setOnClickToggleListenter(new ToggleButton.onClickToggleListener() {

					@Override
					public void onClick(View view, boolean toggle) {
						if (mDsMenuListener != null) {
							mDsMenuListener.onGraffiti(toggle);
						}
					}
				});
		mMenuVoiceMute
				.setOnClickToggleListenter(new ToggleButton.onClickToggleListener() {

					@Override
					public void onClick(View view, boolean toggle) {
						if (mDsMenuListener != null) {
							mDsMenuListener.onVoiceMute(toggle);
						}
					}
				});
		mMenuDesktopPause
				.setOnClickToggleListenter(new ToggleButton.onClickToggleListener() {

					@Override
					public void onClick(View view, boolean toggle) {
						if (mDsMenuListener != null) {
							mDsMenuListener.onGraphicPaused(toggle);
						}
					}
				});
	}

	/**
	 * Changes visibility only; enabled states come from setEventType and changeBtnUIEnabled.
	 */
	public void setIdentity(Identity identity) {
		this.identity = identity;
		if (identity == Identity.asker) {
			mMenuBackKey.setVisibility(View.GONE);
			mMenuHomeKey.setVisibility(View.GONE);
			mMenuMenuKey.setVisibility(View.GONE);
			mMenuPowerKey.setVisibility(View.GONE);
			mMenuVolumePlus.setVisibility(View.GONE);
			mMenuVolumeMinus.setVisibility(View.GONE);

			mMenuGraffiti.setVisibility(View.GONE);
			mMenuVoiceMute.setVisibility(View.VISIBLE);
			mMenuDesktopPause.setVisibility(View.VISIBLE);

		} else {
			mMenuBackKey.setVisibility(View.VISIBLE);
			mMenuHomeKey.setVisibility(View.VISIBLE);
			mMenuMenuKey.setVisibility(View.VISIBLE);
			mMenuPowerKey.setVisibility(View.VISIBLE);
			mMenuVolumePlus.setVisibility(View.VISIBLE);
			mMenuVolumeMinus.setVisibility(View.VISIBLE);

			mMenuGraffiti.setVisibility(View.VISIBLE);
			mMenuVoiceMute.setVisibility(View.VISIBLE);
			mMenuDesktopPause.setVisibility(View.GONE);
		}
	}

	public void setOnDesktopMenuListener(OnDesktopMenuListener l) {
		mDsMenuListener = l;
	}

	public void setGraffiti(boolean graffiti) {
		mMenuGraffiti.setToggle(graffiti);
	}

	public interface OnDesktopMenuListener {
		public final int BACK_KEY = 0;
		public final int HOMW_KEY = 1;
		public final int MENU_KEY = 2;
		public final int POWER_KEY = 3;
		public final int VOLUME_PLUS = 6;
		public final int VOLUME_MINUS = 7;
		public final int CLOSE = 8;

		/**
		 * code is one of the constants above, chosen by onMenuItemClick from the clicked view's
		 * id.
		 */
		public void onItemClick(View v, int code);

		public void onGraffiti(boolean ison);

		public void onVoiceMute(boolean ison);

		public void onGraphicPaused(boolean ison);
	}

	@Override
	public void onMenuItemClick(View v) {
		// Dispatch by view id; an unknown id, or no listener, produces no callback.
		int id = v.getId();
		if (id == R.id.menu_power) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v,
						OnDesktopMenuListener.POWER_KEY);
			}
		} else if (id == R.id.menu_back) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v, OnDesktopMenuListener.BACK_KEY);
			}
		} else if (id == R.id.menu_home) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v, OnDesktopMenuListener.HOMW_KEY);
			}
		} else if (id == R.id.menu_menukey) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v, OnDesktopMenuListener.MENU_KEY);
			}
		} else if (id == R.id.menu_volume_minus) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v,
						OnDesktopMenuListener.VOLUME_MINUS);
			}
		} else if (id == R.id.menu_volume_plus) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v,
						OnDesktopMenuListener.VOLUME_PLUS);
			}
		} else if (id == R.id.menu_close) {
			if (mDsMenuListener != null) {
				mDsMenuListener.onItemClick(v, OnDesktopMenuListener.CLOSE);
			}
		}
	}

	/**
	 * Example: after setEventType(APP), UI_RESUME_VIDEO disables back, home, menu and power
	 * because isServiceEvent is false, even though APP had enabled back; volume and graffiti
	 * become enabled. Voice mute, pause and close are never changed here.
	 */
	public void changeBtnUIEnabled(int uitypeByStatus) {
		switch (uitypeByStatus) {
		// Disables every key button and graffiti whatever the event type.
		case UI_NORMAL:
			mMenuBackKey.setEnabled(false);
			mMenuHomeKey.setEnabled(false);
			mMenuMenuKey.setEnabled(false);
			mMenuPowerKey.setEnabled(false);
			mMenuVolumeMinus.setEnabled(false);
			mMenuVolumePlus.setEnabled(false);
			mMenuGraffiti.setEnabled(false);
			break;
		case UI_STARTING_VIDEO:
			break;
		case UI_STARTED_VIDEO:
			// With no event type only graffiti is enabled, and the key buttons keep the states
			// setEventType gave them.
			if (eventType == EventType.EVENT_TYPE_NONE) {
				mMenuGraffiti.setEnabled(true);
			} else {
				mMenuBackKey.setEnabled(true);
				mMenuHomeKey.setEnabled(true);
				mMenuMenuKey.setEnabled(true);
				mMenuPowerKey.setEnabled(true);
				mMenuVolumeMinus.setEnabled(true);
				mMenuVolumePlus.setEnabled(true);
				mMenuGraffiti.setEnabled(true);
			}
			break;
		case UI_RESUME_VIDEO:
			if (eventType == EventType.EVENT_TYPE_NONE) {
				mMenuGraffiti.setEnabled(true);
			} else {
				// Only a service event re-enables the system keys when video resumes.
				if (isServiceEvent) {
					mMenuBackKey.setEnabled(true);
					mMenuHomeKey.setEnabled(true);
					mMenuMenuKey.setEnabled(true);
					mMenuPowerKey.setEnabled(true);
				} else {
					mMenuBackKey.setEnabled(false);
					mMenuHomeKey.setEnabled(false);
					mMenuMenuKey.setEnabled(false);
					mMenuPowerKey.setEnabled(false);
				}
				mMenuVolumeMinus.setEnabled(true);
				mMenuVolumePlus.setEnabled(true);
				mMenuGraffiti.setEnabled(true);
			}
			break;
		case UI_PAUSE_VIDEO:
			if (eventType == EventType.EVENT_TYPE_NONE) {
				mMenuGraffiti.setEnabled(false);
			} else {
				mMenuBackKey.setEnabled(false);
				mMenuHomeKey.setEnabled(false);
				mMenuMenuKey.setEnabled(false);
				mMenuPowerKey.setEnabled(false);
				mMenuVolumeMinus.setEnabled(false);
				mMenuVolumePlus.setEnabled(false);
				mMenuGraffiti.setEnabled(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets enabled states for the six key buttons only; graffiti, the toggles and close are left
	 * alone. APP enables just back and the volume buttons. A null appType throws
	 * NullPointerException at the switch.
	 */
	public void setEventType(EventType appType) {
		eventType = appType;
		switch (appType) {

		case EVENT_TYPE_APP:
			isServiceEvent = false;
			mMenuPowerKey.setEnabled(false);
			mMenuBackKey.setEnabled(true);
			mMenuHomeKey.setEnabled(false);
			mMenuMenuKey.setEnabled(false);
			mMenuVolumePlus.setEnabled(true);
			mMenuVolumeMinus.setEnabled(true);
			break;
		case EVENT_TYPE_SERVICE:
			isServiceEvent = true;
			mMenuHomeKey.setEnabled(true);
			mMenuMenuKey.setEnabled(true);
			mMenuPowerKey.setEnabled(true);
			mMenuBackKey.setEnabled(true);
			mMenuVolumePlus.setEnabled(true);
			mMenuVolumeMinus.setEnabled(true);
			break;
		// Disables all six key buttons; isServiceEvent keeps its previous value.
		case EVENT_TYPE_NONE:
			mMenuPowerKey.setEnabled(false);
			mMenuBackKey.setEnabled(false);
			mMenuHomeKey.setEnabled(false);
			mMenuMenuKey.setEnabled(false);
			mMenuVolumePlus.setEnabled(false);
			mMenuVolumeMinus.setEnabled(false);
			break;

		default:
			break;
		}

	}

}
