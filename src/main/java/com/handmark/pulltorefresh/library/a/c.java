/*
 * Makes the Embed renderable of a TmlElement's first child the only content of b_3. It keeps the
 * outer element so that b() can send a "scrollEnd" embed event to that element's parent
 * DataListElement; the other hooks only write log lines.
 */
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.DataListElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class c extends g{

	private DecelerateInterpolator i = new DecelerateInterpolator(10);
	private TmlElement g;
	private Embed h;
	public c(Context context, PullToRefreshBase.b mode,PullToRefreshBase.h scrollDirection, TypedArray attrs,TmlElement element) {
		super(context, mode, scrollDirection, attrs);
		try {
			this.b_3.removeAllViews();
			this.b_3.setPadding(0, 0, 0, 0);
			// Saved before element is reassigned to its first child, because b() needs the outer
			// element's parent node.
			this.g = element;
			// If element is null, has no children, or its first child's renderable is not an
			// Embed, the exception is printed and b_3 stays empty.
			element = (TmlElement)element.getChildNodes().get(0);
			this.h = (Embed)element.getRenderable();
			this.b_3.addView(h);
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
		// The logged value is negated, so a scale of 0.3 prints as -0.3.
		TinyLog.i("CustomLoadingLayout", "onPullImpl:"+(-scaleOfLayout));
	}

	@Override
	protected void b() {
		// The saved element's parent node must be a DataListElement for the cast; the event is
		// sent with an empty argument array.
		TinyLog.i("CustomLoadingLayout", "refreshingImpl");
		((DataListElement)g.getParentNode()).onEmbedEvent("scrollEnd", new Object[0]);
	}

	@Override
	protected void c() {
		TinyLog.i("CustomLoadingLayout", "releaseToRefreshImpl");
	}

	@Override
	protected void d() {
		TinyLog.i("CustomLoadingLayout", "resetImpl");
	}

	@Override
	protected void a(Drawable imageDrawable) {
	}

	@Override
	protected int getDefaultDrawableResId() {
		return 0;
	}

}
