/*
 * A checkbox view that keeps its state in the element's "value" attribute, "1" for checked and "0"
 * otherwise. Touch-down toggles the value and calls onChange, then onfocus or onblur. focus() and
 * blur() force the value to "1" or "0". While the value is "1", dispatchDraw draws a two-stroke
 * tick over the children in the element's colour, sized to the view's shorter side.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class CheckBox extends Box {
	Context context;

	public CheckBox(Context context, TmlElement element) {
		super(context, element);
	
		this.context = context;
		handler.post(new Runnable() {

			@Override
			public void run() {
				
			}
		});
	}

	/**
	 * Always clears to "0" and reports 0, whatever the previous value.
	 */
	@Override
	public void blur() {
		super.blur();

		element.setAttribute("value", "0");
		element.onChange(0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// draw the check mark when checked
		if("1".equals(element.getAttribute("value"))) {
			TextPaint paint = new TextPaint();
			paint.setAntiAlias(true);

			// Stroke width is twice TinyContext.ratio; the second stroke starts half a stroke left
			// so both strokes meet at the tick's point.
			float width = TinyContext.ratio * 2;
			paint.setStrokeWidth(width);
			paint.setStyle(Paint.Style.FILL);

			RenderState renderState = element.getRenderState();
			HexColor color = renderState.getColor();
			paint.setColor(color != null ? color.getRGB() : HexColor.BLACK.getRGB());

			// Border insets move the tick's left start, bottom and right end inward; without a
			// border they stay 0.
			Border border = renderState.getBorder();
			float left = 0f;
			float bottom = 0f;
			float right = 0f;
			if (border != null) {
				left = border.insets.getLeft();
				bottom = border.insets.getBottom();
				right = border.insets.getRight();
			}

			int height = getMeasuredHeight();
			int	widths = getMeasuredWidth();

			
			float base = height > widths ? widths : height;
			float startAndEndY = 0.5f * base;
			float y1Vs = base - bottom;

			canvas.drawLine(left,	 startAndEndY ,         0.4f*base   ,		y1Vs	, paint);
			canvas.drawLine(0.4f*base - width/2 ,		y1Vs ,   base-right   ,		0.2f*base	, paint);
		} 
		
	}

	@Override
	public void focus() {
		super.focus();

		element.setAttribute("value", "1");
		element.onChange(1);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN toggles; every event, including the down, still goes to Box's handling
		// afterwards.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if ("1".equals(element.getAttribute("value"))) {
				element.setAttribute("value", "0");
				element.onChange(0);
				element.onblur();
			} else {
				element.setAttribute("value", "1");
				element.onChange(1);
				element.onfocus();
			}
		}
		
		
		return super.onTouchEvent(event);
	}

}
