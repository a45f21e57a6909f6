package com.cymevex.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** A menu of buttons at the bottom of the screen; each button has its given id and reports to the listener. */
public class MenuUtils {

	private final Dialog menu;

	public MenuUtils(Activity activity, String[] titles, int[] ids, View.OnClickListener listener) {
		LinearLayout items = new LinearLayout(activity);
		items.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < titles.length; i++) {
			Button item = new Button(activity);
			item.setId(ids[i]);
			item.setText(titles[i]);
			item.setOnClickListener(listener);
			items.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		menu = new Dialog(activity);
		menu.setContentView(items);
		menu.getWindow().setGravity(Gravity.BOTTOM);
	}

	public void showMenu() {
		menu.show();
	}

	public void hideMenu() {
		menu.dismiss();
	}
}
