package com.zalnolio.c2c.base.view.swipemenulistview;

/**
 * Fills a list item's menu.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
