/*
 * A floating button that the user can drag around the screen or tap to show and hide the
 * DesktopMenu inflated beneath it. On ACTION_DOWN it records where the finger sits inside the
 * view. Once a move passes the touch slop, the gesture becomes a drag, and updateViewPosition
 * rewrites the top and left margins, clamped to the screen. An ACTION_UP without a drag toggles
 * the menu's visibility and the button's state. The listener, identity and desktop mode are handed
 * on to the DesktopMenu, which exists once the constructor's init has run.
 */
package com.zalnolio.c2c.ui.desktop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalnolio.a2a.sdk.base.DesktopService.DesktopListener;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.ui.desktop.DesktopMenu.EventType;
import com.zalnolio.c2c.ui.desktop.DesktopMenu.Identity;
import com.zalnolio.c2c.ui.desktop.DesktopMenu.OnDesktopMenuListener;

/**
 * 
 * @description Handle desktop-menu view behavior, such as click, drag, hide.
 * 
 */
public class DesktopFloatMenuView extends FrameLayout {
	private WindowManager windowManager;// 窗口管理者
	/********** use for handle touch-event *********/
	private float mTouchX;
	private float mTouchY;
	/********** use for handle the view position *********/
	private int statusBarHeight = 80;// 系统状态栏的高度
	private int displayWidth;// 屏幕的宽
	private int displayHeight;// 屏幕的高
	/**
	 * Starting margins; INIT_TOP copies statusBarHeight before the window frame is read in init.
	 */
	private int INIT_TOP, INIT_LEFT;// 初始在窗口的位置
	/**
	 * Latest raw screen coordinates, stored by onTouchEvent so updateViewPosition can read them.
	 */
	private float x;
	private float y;

	/********** use for handle the touch event ********/
	private boolean isMove = false;
	/**
	 * Pixels a finger must travel on either axis before the gesture counts as a drag; smaller
	 * movements end as a tap.
	 */
	private int mTouchSlop;
	/********** menu view *********/
	private FrameLayout.LayoutParams params;// 弹窗的布局

	ToggleButton btnMenu;
	private DesktopMenu mDmMenu;
	private OnDesktopMenuListener l;
	/**
	 * Whether the menu is shown; flipped on each tap and mirrored onto btnMenu.
	 */
	private boolean toggleMenu;

	public DesktopFloatMenuView(Context context) {
		super(context);
		init(context);
	}

	public DesktopFloatMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(final Context context) {
		INIT_TOP = statusBarHeight;
		INIT_LEFT = 0;
		toggleMenu = false;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size used as the bounds when clamping a drag.
		displayWidth = windowManager.getDefaultDisplay().getWidth();
		displayHeight = windowManager.getDefaultDisplay().getHeight();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		isMove = false;
		// 获取状态栏的高度
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		if (frame.top != 0) {
			statusBarHeight = frame.top;
		}
		Log.d("dongxt", "====topview init" + statusBarHeight);
		View menuView = getView();
		// View.inflate with a root returns that root, so menuView is this view and these are its
		// own params, null until it has a parent.
		params = (FrameLayout.LayoutParams) menuView.getLayoutParams();

		if (params == null) {
			Log.d("dongxt", "====topview params is null-----");
			params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With TOP|LEFT gravity the margins act as offsets from the parent's top-left corner,
		// which is how updateViewPosition moves the view.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.leftMargin = INIT_LEFT;
		params.topMargin = INIT_TOP;
		setLayoutParams(params);
		toggleMenu = false;
	}

	private View getView() {

		View menuView = View.inflate(getContext(), R.layout.float_desktop_menu,
				this);

		btnMenu = (ToggleButton) menuView.findViewById(R.id.btn_menu);

		mDmMenu = (DesktopMenu) menuView.findViewById(R.id.dm_menu);
		// Starts hidden to match toggleMenu being false.
		mDmMenu.setVisibility(View.GONE);
		return menuView;
	}

	/**
	 * set the callback interface to get the event of view clicks
	 * 
	 * @param l
	 */
	public void setOnDesktopFloatBtnClickListener(OnDesktopMenuListener l) {
		this.l = l;
		mDmMenu.setOnDesktopMenuListener(l);
	}

	/**
	 * 设置当前身份
	 * 
	 * @param identity
	 */
	public void setIdentity(Identity identity) {
		mDmMenu.setIdentity((identity));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw coordinates are screen-relative, while getX/getY below are relative to this view.
		x = event.getRawX();
		y = event.getRawY();

		Log.i("tag", "x ==" + x + "，y==" + y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			mTouchX = event.getX();
			mTouchY = event.getY();
			Log.i("tag", "startX" + mTouchX + "====startY" + mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with a slop of 8, a 5 px move stays a tap, while a 9 px move sets isMove
			// and the view follows from then on.
			if (!isMove) {
				int xDiff = (int) Math.abs(event.getX() - mTouchX);
				int yDiff = (int) Math.abs(event.getY() - mTouchY);
				if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
					isMove = true;
				}
			}
			if (isMove) {
				// 更新浮动窗口位置参数
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 更新浮动窗口位置参数
			if (isMove) {
				updateViewPosition();
				isMove = false;
			} else {
				Log.d("dongxt",
						"---------------------------11111toggle buttoun "
								+ toggleMenu);
				if (toggleMenu == false) {
					mDmMenu.setVisibility(View.VISIBLE);
					toggleMenu = true;
				} else {
					toggleMenu = false;
					mDmMenu.setVisibility(View.GONE);
				}
				btnMenu.setToggle(toggleMenu);
			}
			mTouchY = mTouchX = 0;
			break;
		}
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	private void updateViewPosition() {
		// Example: raw y 500 minus offset 20 gives top 480, kept between statusBarHeight and
		// displayHeight minus measured height (1920 - 200 = 1720).
		int top = (int) (y - mTouchY);
		if (top < statusBarHeight) {
			top = statusBarHeight;
		}
		if (top > (displayHeight - getMeasuredHeight())) {
			top = displayHeight - getMeasuredHeight();
		}
		int left = (int) (x - mTouchX);
		if (left < 0) {
			left = 0;
		}
		if (left > (displayWidth - getMeasuredWidth())) {
			left = displayWidth - getMeasuredWidth();
		}
		params.topMargin = top;
		params.leftMargin = left;
		setLayoutParams(params);
	}

	/**
	 * APP and SERVICE map to their event types; any other mode, null included, maps to
	 * EVENT_TYPE_NONE.
	 */
	public void setMenuViewEventType(DesktopListener.DesktopEventMode mode) {
		if (mode == DesktopListener.DesktopEventMode.APP) {
			mDmMenu.setEventType(EventType.EVENT_TYPE_APP);
		} else if (mode == DesktopListener.DesktopEventMode.SERVICE) {
			mDmMenu.setEventType(EventType.EVENT_TYPE_SERVICE);
		} else {
			mDmMenu.setEventType(EventType.EVENT_TYPE_NONE);
		}
	}

}
