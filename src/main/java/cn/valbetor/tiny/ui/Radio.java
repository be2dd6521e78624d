/*
 * Keeps a radio's checked state in its element's "value" attribute and makes checking exclusive
 * within a name group of the same document. A touch down on an unchecked, enabled radio calls
 * check. check clears every other checked radio with the same name, firing onChange(0) and
 * redrawing each, then marks this one and fires onChange(1) and onfocus. focus runs check again
 * and blur clears only this radio. dispatchDraw reads the attribute on every draw, so the ring and
 * dot follow the DOM.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.util.List;

/**
 * A Box whose checked state is the element's "value" attribute, "1" for checked and "0"
 * otherwise, like CheckBox. A press checks it and unchecks the other radios of the page with the
 * same "name"; pressing a checked radio leaves it checked. It draws a ring and, when checked, a
 * dot in the CSS colour.
 */
public class Radio extends Box {

	public Radio(Context context, TmlElement element) {
		super(context, element);
		setWillNotDraw(false);
	}

	@Override
	public void focus() {
		super.focus();
		check();
	}

	@Override
	public void blur() {
		super.blur();
		element.setAttribute("value", "0");
		element.onChange(0);
		invalidate();
	}

	private void check() {
		String name = element.getAttribute("name");
		// Without a name, or outside a TmlDocument, no group can be found, so only this radio is
		// checked.
		if (name != null && element.getOwnerDocument() instanceof TmlDocument) {
			List<TmlElement> radios = ((TmlDocument) element.getOwnerDocument()).getElementsByTagName("radio");
			for (TmlElement other : radios) {
				// Only radios currently at "1" are cleared, so unchecked members of the group get
				// no onChange event.
				if (other != element && name.equals(other.getAttribute("name"))
						&& "1".equals(other.getAttribute("value"))) {
					other.setAttribute("value", "0");
					other.onChange(0);
					if (other.getRenderable() != null)
						other.getRenderable().invalidate();
				}
			}
		}
		// The group is cleared first, so the other radios see onChange(0) before this one's
		// onChange(1).
		element.setAttribute("value", "1");
		element.onChange(1);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A disabled radio passes the touch on unchanged; the attribute must be exactly
			// "true".
			if ("true".equals(element.getAttribute("disable")))
				return super.onTouchEvent(event);
			// Pressing a radio that is already checked fires neither check nor onfocus.
			if (!"1".equals(element.getAttribute("value"))) {
				check();
				element.onfocus();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (element == null)
			return;
		HexColor color = element.getRenderState().getColor();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color != null ? color.getRGB() : HexColor.BLACK.getRGB());
		// The stroke is 1.5 scaled by the screen ratio; a ratio of 2 gives a 3 px ring.
		float stroke = TinyContext.ratio * 1.5f;
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// The radius leaves room for the stroke: a 40x30 content box with a 3 px stroke gives 15 -
		// 3 = 12. A box too small for the stroke draws nothing.
		float radius = Math.min(width, height) / 2f - stroke;
		if (radius <= 0)
			return;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, radius, paint);
		if ("1".equals(element.getAttribute("value"))) {
			paint.setStyle(Paint.Style.FILL);
			// The dot is 55% of the ring radius, 6.6 px in the example above.
			canvas.drawCircle(cx, cy, radius * 0.55f, paint);
		}
	}
}
