/*
 * Empties b_3 and removes its padding. b() and d() switch between a DataListLoadingStart and a
 * DataListLoading, showing one and hiding the other.
 */
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.DataListLoading;
import cn.valbetor.tiny.ui.DataListLoadingStart;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class b extends g{

	private DataListLoading g;
	private DataListLoadingStart h;
	public b(Context context, PullToRefreshBase.b mode,PullToRefreshBase.h scrollDirection, TypedArray attrs,TmlElement element) {
		super(context, mode, scrollDirection, attrs);
		try {
			// An exception here is printed and construction still completes, leaving b_3 in
			// whatever state it had reached.
			this.b_3.removeAllViews();
			this.b_3.setPadding(0, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 



	@Override
	protected void a() {
		TinyLog.i("CustomLoadingLayout", "pullToRefreshImpl");
	}

	@Override
	protected void a(float scaleOfLayout) {
		TinyLog.i("CustomLoadingLayout", "scaleOfLayout"+scaleOfLayout);
	}

	@Override
	protected void b() {
		// Does nothing unless both g and h hold views; otherwise hides h and shows g.
		if(g != null && h != null){
			try {
				h.setVisibility(View.GONE);
				g.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void c() {
		
	}

	@Override
	protected void d() {
		// The reverse of b(): h is shown and g is hidden, again only when both are set.
		if(g != null && h != null){
			try {
				h.setVisibility(View.VISIBLE);
				g.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void a(Drawable imageDrawable) {
	}

	@Override
	protected int getDefaultDrawableResId() {
		return 0;
	}

}
