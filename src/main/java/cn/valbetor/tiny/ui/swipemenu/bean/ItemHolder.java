/*
 * Collects the buttons of one swipe menu, in the order they were added.
 */
package cn.valbetor.tiny.ui.swipemenu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe menu of the rows: its buttons, left to right, as a SwipeMenuCreator fills it.
 */
public class ItemHolder {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the live list, not a copy, so callers change the holder itself.
		return menuItems;
	}
}
