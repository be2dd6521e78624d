/*
 * Decides how a text tag is measured and whether it takes touches. A TextElement root is laid out
 * by Text's run layout; any other root gets its size from its measure specs alone. Touches are
 * consumed only after iHaveATag or when the element holds a nested "a" element; otherwise
 * returning false leaves them to the parent views.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.MotionEvent;

import cn.valbetor.tiny.tml.dom.impl.TextElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * The view of the text tag: rich text made of the runs of the element and its nested text, font
 * and anchor elements, laid out and drawn by Text. Runs are rebuilt from the DOM on every measure,
 * so reCalculateLines only asks for a new layout pass. Anchor runs are hit-tested only once the
 * element has been marked as holding an anchor.
 */
public class RcText extends Text {

	/**
	 * Set by iHaveATag and never cleared.
	 */
	private boolean hasTag = false;

	public RcText(Context context, TmlElement element) {
		super(context, element);
	}

	/**
	 * The text or its style changed: measure, lay out and draw the runs again.
	 */
	public void reCalculateLines() {
		forcePreLayout();
		requestLayout();
		invalidate();
	}

	/**
	 * The element holds an anchor, so touches on its runs are routed to it.
	 */
	public void iHaveATag() {
		hasTag = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Text lays out the runs of a text element; any other root is measured as a plain box.
		if (element instanceof TextElement) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			preMeasure(widthMeasureSpec, heightMeasureSpec);
			// resolveSize(0, spec) gives 0 under AT_MOST or UNSPECIFIED and the spec's size under
			// EXACTLY. The specs are read from the fields after preMeasure, not from the
			// parameters.
			setMeasuredDimension(resolveSize(0, this.widthMeasureSpec), resolveSize(0, this.heightMeasureSpec));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!hasTag && !(element instanceof TextElement && ((TextElement) element).getElementsByTagName("a").size() > 0)) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
