/*
 * Callback through which the caller adds buttons to an empty menu holder.
 */
package cn.valbetor.tiny.ui.swipemenu.interfaces;

import cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder;

/**
 * Fills the swipe menu of the rows once, when the list first needs it.
 */
public interface SwipeMenuCreator {

	void create(ItemHolder menu);
}
