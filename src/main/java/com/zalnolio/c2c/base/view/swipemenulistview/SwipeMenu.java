package com.zalnolio.c2c.base.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one list item, built by a SwipeMenuCreator.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
