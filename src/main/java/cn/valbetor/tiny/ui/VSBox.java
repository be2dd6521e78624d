/*
 * Places a vertical NestableScrollView inside a box container, with a horizontal LinearBox as the
 * scrolled content to which all child boxes are routed. The scroll view and content view are
 * created in a runnable posted to the handler, so they do not exist straight after the constructor
 * returns. Scroll positions reported back through onLayoutChild are divided by TinyContext.ratio
 * and passed to the element's onscroll. Before measuring, a percentage height that cannot be
 * resolved from the parent's CSS turns off fill-viewport when the grandparent is not a
 * FullSizeElement.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.CSSProperties;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.FullSizeElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class VSBox extends CBox implements ViewLayoutListener{

	private NestableScrollView scrollView;
	/**
	 * Public flag that nothing in this class reads.
	 */
	public boolean scrollEnabled = false;

	public VSBox(final Context context, final TmlElement tmlElement) {
		super(context, tmlElement);

		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView = new NestableScrollView(context, tmlElement);
				
				// 隐藏滚动条
				if(VSBox.this.element != null){
					String scrolling = VSBox.this.element.getAttribute("scrolling");
					// The scrollbar is shown only when the scrolling attribute is exactly "true";
					// with no element the scroll view keeps its default scrollbar setting.
					if(VSBox.this.element.getAttribute("scrolling") != null && scrolling.equals("true")){
						scrollView.setVerticalScrollBarEnabled(true);
					} else {
						
						scrollView.setVerticalScrollBarEnabled(false);
					}
				}
				
				// Fill-viewport stretches short content to the scroll view's height; onMeasure may
				// turn it off later.
				scrollView.setFillViewport(true);
				
				scrollView
						.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.setScrollbarFadingEnabled(false);
				
				scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				
				contentView = new LinearBox(context, null);
				((LinearBox) contentView).setOrientation(LinearLayout.HORIZONTAL);

				contentView
						.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

				scrollView.addView(contentView);

				addView(scrollView);

				// Registers this box so the scroll view reports scroll changes through
				// onLayoutChild.
				scrollView.setOnScrollListener(VSBox.this);
			}
		});
	}

	@Override
	public void onLayoutChild(View view,int x,int y,int oldx,int oldy,int deltay) {
		if(this.element!=null){
			this.element.onscroll(
					(int) (x/TinyContext.ratio), 
					(int) (y/TinyContext.ratio), 
					(int) (oldx/TinyContext.ratio), 
					(int) (oldy/TinyContext.ratio),
					(int) (deltay/TinyContext.ratio)
					);
		}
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		CssLength height = this.element.getRenderState().getHeight();

		if (height != null) {
			// length type 2: percentage
			if (height.unit == 2) {
				TinyLog.d("VSBox", "percent height");
				// 判断折算后是否是null
				TmlElement parentNode = (TmlElement) this.element.getParentNode();
				String heightString = null;
				CSSProperties cssProperties = parentNode.getCSSProperties();
				if (cssProperties != null) {
					heightString = cssProperties.getHeight();
				}
				TmlElement pparentNode = (TmlElement) parentNode.getParentNode();
				// Any grandparent other than a FullSizeElement counts as a shared layout, where
				// short content should not be stretched.
				boolean isMulti = !(pparentNode instanceof FullSizeElement);

				if (heightString == null) {// 如果折算不出确切值
					if (isMulti) {
						TinyLog.d("VSBox", "heightString==null");
						scrollView.setFillViewport(false);
					}
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void removeBox(Box box) {
		contentView.removeBox(box);
	}

	@Override
	public void scrollTo(final int x, final int y) {
		// Posted so the smooth scroll runs on the handler after the scroll view has been created.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(x, y);
			}
		});
	}
	
	
	public void setOverScroll(Object overScroll){
		// Accepts any object whose string form parses as a number; "40.8" truncates to 40 before
		// scaling, so with ratio 1.5 the scroll view receives -60.
		int height = (int)Double.parseDouble(overScroll+"");
		height = (int)(height * TinyContext.ratio);
		TinyLog.i("VSBox", "---------setOverScroll "+height);
		scrollView.setOverScroll(-height);
	}
	
    
}
