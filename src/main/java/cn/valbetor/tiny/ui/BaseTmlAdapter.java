package cn.valbetor.tiny.ui;

import android.util.SparseArray;
import android.widget.BaseAdapter;

import cn.valbetor.tiny.ui.swipe.menu.ItemHolder;

import com.eclipsesource.v8.V8Array;

/**
 * Base of the list adapters. A list calls addData, insertData, removeItemByName and
 * onMenuItemClick; an adapter implements them as appendData, insertItems, removeItemById and
 * onButtonSelected. For a swipe-menu click the adapter gets the row that shows the position, as
 * the list bound it with bindSwipeRow.
 */
public abstract class BaseTmlAdapter extends BaseAdapter {

	private final SparseArray<ItemHolder> swipeRows = new SparseArray<ItemHolder>();

	public abstract void removeItem(int position);

	public abstract void onButtonSelected(int position, ItemHolder holder, int btn);

	public abstract void setData(V8Array array);

	public abstract void insertItems(V8Array array, int position);

	public abstract void removeItemById(String itemId);

	public abstract void appendData(V8Array array);

	public void addData(V8Array array) {
		appendData(array);
	}

	public void insertData(V8Array array, int position) {
		insertItems(array, position);
	}

	public void removeItemByName(String name) {
		removeItemById(name);
	}

	public void onMenuItemClick(int position, cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder menu, int index) {
		onButtonSelected(position, swipeRows.get(position), index);
	}

	/**
	 * The swipe row that now shows the adapter position.
	 */
	public void bindSwipeRow(int position, ItemHolder row) {
		int old = swipeRows.indexOfValue(row);
		if (old >= 0)
			swipeRows.removeAt(old);
		swipeRows.put(position, row);
	}

	/**
	 * The list is going away: forget its rows.
	 */
	public void release() {
		swipeRows.clear();
	}
}
