/*
 * Adds no behaviour to the shared pager it extends; the constructor passes the context and markup
 * element straight to it.
 */
package cn.valbetor.tiny.ui.widget.impl.gallery;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * The gallery's auto-scrolling pager: the same pager as the paging widget's.
 */
public class AutoScrollViewPager extends cn.valbetor.tiny.ui.AutoScrollViewPager {

	public AutoScrollViewPager(Context context, TmlElement element) {
		super(context, element);
	}
}
