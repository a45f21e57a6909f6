package com.zalnolio.c2c.base.view.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose items have a menu of actions (built by the SwipeMenuCreator): a long press on an
 * item opens it, and the chosen action reaches the OnMenuItemClickListener with the item's
 * position and the action's index.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return showMenu(position);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	/** Opens the menu of the item at position; false when there is none. */
	public boolean showMenu(final int position) {
		if (menuCreator == null) {
			return false;
		}
		final SwipeMenu menu = new SwipeMenu();
		menuCreator.create(menu);
		String[] titles = new String[menu.getMenuItems().size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = menu.getMenuItems().get(i).getTitle();
		}
		new AlertDialog.Builder(getContext()).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (menuItemClickListener != null) {
					menuItemClickListener.onMenuItemClick(position, menu, which);
				}
			}
		}).show();
		return true;
	}
}
