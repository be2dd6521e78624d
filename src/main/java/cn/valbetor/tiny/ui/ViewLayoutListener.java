/*
 * A callback contract for the scroll offsets of a nestable scroll view; it holds no state.
 */
package cn.valbetor.tiny.ui;

import android.view.View;

/**
 * Receives the scroll offsets of a nestable scroll view: the new and old offsets and the change
 * along the scrolling axis.
 */
public interface ViewLayoutListener {

	void onLayoutChild(View view, int l, int t, int oldl, int oldt, int trend);
}
