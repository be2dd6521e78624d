/*
 * Measures and places its children along one line, a column or a row chosen by orientation. The
 * box's own size comes from CSS through preMeasure, or else from what its children need. onMeasure
 * measures every visible child once: "used" sums in-flow sizes along the line and "cross" keeps
 * the largest size across it. onLayout walks the children again in the same order, moving a cursor
 * "next" for in-flow children and putting the others at the padding corner. Both passes skip GONE
 * children and use inFlow and margins the same way, so placement matches the measured sizes.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * Lays its children out one after another. As in HDivideBox, LinearLayout.HORIZONTAL (the
 * default) stacks the children top to bottom as a column, and LinearLayout.VERTICAL puts them
 * left to right as a row. Children with a CSS position other than -1 take no place in the flow.
 * The element may be null, for the inner content box of the scroll and panel boxes.
 */
public class LinearBox extends CBox {

	/**
	 * HORIZONTAL means a column here; setOrientation requests a new layout only when the value
	 * really changes.
	 */
	private int orientation = LinearLayout.HORIZONTAL;

	public LinearBox(Context context, TmlElement element) {
		super(context, element);
	}

	public void setOrientation(int orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			requestLayout();
		}
	}

	/**
	 * A child placed by left/top itself, or gone, takes no room.
	 */
	private boolean inFlow(View child) {
		// Views that are not a Box, and boxes with no element, always stay in the flow.
		if (child.getVisibility() == View.GONE)
			return false;
		if (child instanceof Box) {
			Box box = (Box) child;
			if (box.element != null && box.element.getRenderState().getPosition() != -1)
				return false;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// preMeasure may replace the stored specs from the element's CSS; without an element it
		// stores the given ones.
		preMeasure(widthSpec, heightSpec);
		if (getVisibility() == View.GONE) {
			setMeasuredDimension(0, 0);
			return;
		}
		int wSpec = this.widthMeasureSpec;
		int hSpec = this.heightMeasureSpec;
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		boolean column = orientation == LinearLayout.HORIZONTAL;

		// used runs along the line and includes margins; cross is the widest (or tallest) child
		// across it, margins included.
		int used = 0;
		int cross = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			ViewGroup.MarginLayoutParams lp = margins(child);
			int marginH = lp.leftMargin + lp.rightMargin;
			int marginV = lp.topMargin + lp.bottomMargin;
			boolean flow = inFlow(child);
			if (column) {
				int childW = getChildMeasureSpec(wSpec, paddingH + marginH, lp.width);
				// An in-flow child gets only what is left after the earlier children. Example: an
				// exact height of 300, no padding and used = 120 give a MATCH_PARENT or
				// WRAP_CONTENT child at most 180. Out-of-flow children are measured against the
				// whole content box.
				int childH = getChildMeasureSpec(flowSpec(hSpec), paddingV + marginV + (flow ? used : 0), lp.height);
				child.measure(childW, childH);
				if (flow) {
					used += child.getMeasuredHeight() + marginV;
					cross = Math.max(cross, child.getMeasuredWidth() + marginH);
				}
			} else {
				// Same as the column case, with the roles of width and height swapped.
				int childW = getChildMeasureSpec(flowSpec(wSpec), paddingH + marginH + (flow ? used : 0), lp.width);
				int childH = getChildMeasureSpec(hSpec, paddingV + marginV, lp.height);
				child.measure(childW, childH);
				if (flow) {
					used += child.getMeasuredWidth() + marginH;
					cross = Math.max(cross, child.getMeasuredHeight() + marginV);
				}
			}
		}

		int width;
		int height;
		if (column) {
			// resolveSize takes the spec size when it is EXACTLY, the smaller value when it is
			// AT_MOST, and the content when it is UNSPECIFIED. Example: a column with children 50
			// and 70 tall, padding 10 + 10, unspecified height gives 140.
			width = resolveSize(cross + paddingH, wSpec);
			height = resolveSize(used + paddingV, hSpec);
		} else {
			width = resolveSize(used + paddingH, wSpec);
			height = resolveSize(cross + paddingV, hSpec);
		}
		realWidth = width;
		realHeight = height;
		setMeasuredDimension(width, height);
	}

	/**
	 * Along the flow the children are not squeezed: an exact size becomes an upper bound, so a
	 * MATCH_PARENT child in a column of a scroll view keeps its own height.
	 */
	private int flowSpec(int spec) {
		if (MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY) {
			return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.AT_MOST);
		}
		return spec;
	}

	private ViewGroup.MarginLayoutParams margins(View child) {
		// Any child without margin params gets FrameLayout params with the same width and height;
		// later calls then find margin params and replace nothing.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams)
			return (ViewGroup.MarginLayoutParams) lp;
		ViewGroup.MarginLayoutParams mlp = new FrameLayout.LayoutParams(
				lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
				lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
		child.setLayoutParams(mlp);
		return mlp;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Box.onLayout places this box itself (positioned boxes, centring margins).
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		boolean column = orientation == LinearLayout.HORIZONTAL;
		// Cursor along the line, starting inside the padding.
		int next = column ? getPaddingTop() : getPaddingLeft();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			ViewGroup.MarginLayoutParams lp = margins(child);
			// -1 is FrameLayout's value for no gravity; children with other margin params also get
			// -1, and both end up top-left.
			int gravity = lp instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) lp).gravity : -1;
			if (gravity == -1)
				gravity = Gravity.TOP | Gravity.LEFT;
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			boolean flow = inFlow(child);
			int x;
			int y;
			if (column) {
				// Horizontal gravity places the child across the column.
				switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
					case Gravity.CENTER_HORIZONTAL:
						// Margins shift the centred child by left minus right. Example: width 200,
						// no padding, child 100 wide and leftMargin 10 give x = 50 + 10 = 60.
						x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - cw) / 2
								+ lp.leftMargin - lp.rightMargin;
						break;
					case Gravity.RIGHT:
						x = width - getPaddingRight() - cw - lp.rightMargin;
						break;
					default:
						x = getPaddingLeft() + lp.leftMargin;
						break;
				}
				// Out-of-flow children all sit at the padding top plus their own margin and do not
				// move the cursor, so they can overlap.
				y = flow ? next + lp.topMargin : getPaddingTop() + lp.topMargin;
				if (flow)
					next = y + ch + lp.bottomMargin;
			} else {
				// Vertical gravity places the child across the row.
				switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.CENTER_VERTICAL:
						y = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - ch) / 2
								+ lp.topMargin - lp.bottomMargin;
						break;
					case Gravity.BOTTOM:
						y = height - getPaddingBottom() - ch - lp.bottomMargin;
						break;
					default:
						y = getPaddingTop() + lp.topMargin;
						break;
				}
				x = flow ? next + lp.leftMargin : getPaddingLeft() + lp.leftMargin;
				if (flow)
					next = x + cw + lp.rightMargin;
			}
			// Children keep the size they were measured at; nothing is resized or clipped here.
			child.layout(x, y, x + cw, y + ch);
		}
	}
}
