/*
 * Wraps a horizontal LinearBox in a box container and routes all child add, remove and scroll
 * calls to that inner view. Motion-event splitting is turned off on the inner view, and when the
 * element's splitMotion attribute is true, ACTION_UP events that arrive within
 * TinyConfig.clickInterval of the previous one are intercepted so children do not receive them.
 * The inner view's layout params are set to fill the box in a posted runnable and again before
 * measuring when the element has position 1.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewGroupCompat;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class VPanelBox extends CBox {

	private boolean splitMotion = false;
	/**
	 * Time of the last ACTION_UP seen with splitMotion on; it is updated on every such event, so a
	 * steady stream of quick taps stays blocked.
	 */
	private long lastClickTime = 0L;
	
	public VPanelBox(Context context, TmlElement tmlElement) {
		super(context, tmlElement);

		contentView = new LinearBox(context, null);
		((LinearBox) contentView).setOrientation(LinearLayout.HORIZONTAL);
		
		if(tmlElement.hasAttribute("splitMotion")){
			splitMotion = Boolean.parseBoolean(tmlElement.getAttribute("splitMotion"));
		}
		ViewGroupCompat.setMotionEventSplittingEnabled((ViewGroup) contentView,
				false);
		this.addView(contentView);

		// Posted to the handler, so the fill-parent params are applied after construction rather
		// than immediately.
		handler.post(new Runnable() {
			@Override
			public void run() {
				contentView
						.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});

	}

	@Override
	public void addBox(Box box) {
		contentView.addBox(box);
	}

	@Override
	public void addBox(Box box, int index) {
		contentView.addBox(box, index);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP && splitMotion){
			long curTime = System.currentTimeMillis();
			if((curTime-lastClickTime)>TinyConfig.clickInterval){
				lastClickTime = curTime;
				return super.onInterceptTouchEvent(ev);
			}else{
				lastClickTime = curTime;
				// Returning true steals the release from the children, which drops a second tap
				// that comes too soon after the first.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.element != null && this.element.getRenderState() != null) {
			boolean isFixed = this.element.getRenderState()
					.getPosition() == 1;
			// Re-applies fill-parent params before each measure of a box with position 1, whatever
			// the posted runnable or other code set.
			if (isFixed) {
				contentView
						.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void removeBox(Box box) {
		contentView.removeBox(box);
	}

	@Override
	public void scrollTo(int x, int y) {
		contentView.scrollTo(x, y);
	}

}
