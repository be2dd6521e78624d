/*
 * Takes the DataListTop renderable of a TmlElement and makes it the only content of b_3. Before
 * adding it, the constructor attaches each unparented child renderable to it and picks out its
 * DataListLoadingStart and DataListLoading children. It then hides the loading child. After that,
 * b() and d() flip which of the two is visible. Any exception during setup is printed and ends
 * setup at the step that threw.
 */
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.DataListLoading;
import cn.valbetor.tiny.ui.DataListLoadingStart;
import cn.valbetor.tiny.ui.DataListTop;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class a extends g{

	/**
	 * Added to b_3 only if it had no parent when the constructor ran.
	 */
	private DataListTop i;
	private DataListLoadingStart h;
	private DataListLoading g;
	public a(Context context, PullToRefreshBase.b mode,PullToRefreshBase.h scrollDirection, TypedArray attrs,TmlElement element) {
		super(context, mode, scrollDirection, attrs);
		try {
			this.b_3.removeAllViews();
			this.b_3.setPadding(0, 0, 0, 0);
			if(element != null){
				this.i = (DataListTop)element.getRenderable();
			    if(this.i != null){
			    	// A view that already has a parent is only logged and not added, since
			    	// Android's addView throws for a child that already has a parent.
			    	ViewParent parent = this.i.getParent();
			    	if(parent != null){
			    		TinyLog.w("CustomLoadingLayout", "parent != null"+parent);
			    	}else{
			    		// The loop counter shadows the field i, so the field must be written as
			    		// this.i inside the loop.
			    		for(int i = 0;i < element.getChildNodes().size();i++){
			    			TmlElement tmlElement = (TmlElement)element.getChildNodes().get(i);
			    			if(tmlElement.getRenderable() != null && tmlElement.getRenderable().getParent() == null){
			    				tmlElement.attachTo(this.i);
			    			}
			    		}
						// The loading-start and loading children may come in either order
						try {
							// If index 1 is not a DataListLoadingStart or index 0 is not a
							// DataListLoading, the ClassCastException moves on to the swapped
							// order.
							h = (DataListLoadingStart) this.i.getChildAt(1);
							g = (DataListLoading) this.i.getChildAt(0);
						} catch (Exception e) {
							try {
								h = (DataListLoadingStart) this.i.getChildAt(0);
								g = (DataListLoading) this.i.getChildAt(1);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						// Starts with only the loading-start view shown, the same state that d()
						// restores.
						g.setVisibility(View.GONE);
						this.b_3.addView(this.i);
			    	}
			    }
			}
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
		// Works only when both children were found; shows g and hides h.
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
