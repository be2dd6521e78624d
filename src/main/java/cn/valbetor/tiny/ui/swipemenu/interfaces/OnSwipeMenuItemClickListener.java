/*
 * Callback for clicks on a row's swipe menu buttons; it receives the shared menu holder.
 */
package cn.valbetor.tiny.ui.swipemenu.interfaces;

import cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder;

/**
 * Called when button index of the swipe menu of the row at position (an adapter position) is
 * clicked.
 */
public interface OnSwipeMenuItemClickListener {

	void onMenuItemClick(int position, ItemHolder menu, int index);
}
