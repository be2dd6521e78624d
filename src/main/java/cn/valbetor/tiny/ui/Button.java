/*
 * A label that passes touch events to a GestureDetector whose listener turns gestures into the
 * element's callbacks. Press shows focus and touch-down, a single tap sends blur, touch-up and
 * click, and a long press goes to the element's longPress handler. Elements whose "disable"
 * attribute is "true", or that have no click binding, get no press state and no click.
 * onTouchEvent also releases the press on unconsumed up events and handles cancel itself.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class Button extends Label {

	/**
	 * Set true by onDown for an enabled, click-bound element; cancel and double-tap send a click
	 * only while it is false.
	 */
	protected boolean isDown = false;

	private GestureDetector detector;

	public Button(final Context context, TmlElement element) {
		super(context, element);

		// The detector is created in a posted Runnable on the handler's thread rather than
		// directly in the constructor.
		handler.post(new Runnable() {

			@Override
			public void run() {
				detector = new GestureDetector(context, new GestureListener());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
		boolean ret = detector.onTouchEvent(event);

		TinyLog.i("Button", "onTouchEvent " + event.getAction() + " " + ret);

		// An up event the detector did not consume, e.g. onSingleTapUp returning false for a
		// disabled or unbound element, still ends the press with touch-up and blur.
		if (ret == false && isUp) {
			element.onTouchUp();
			element.onblur();
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			TinyLog.i("Button", "ACTION_CANCEL isDown " + isDown);

			element.onblur();

			if (isDown == false) {
				element.onclick(event);
				isDown = false;
			}

		}

		return ret;
	}

	/**
	 * Each callback returns true without acting when the element is null.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			if (element == null) {
				return true;
			}

			element.onblur();
			element.onTouchUp();

			TinyLog.i("Button", "onSingleTapUp " + e.getAction());

			// Disabled means the "disable" attribute equals exactly "true"; no click is sent.
			if (element.getAttribute("disable") != null && element.getAttribute("disable").equals("true")) {
				return false;
			}

			if (!element.isBindedEvent("click")) {
				return false;
			}
			element.onclick(e);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			if (element == null) {
				return true;
			}

			element.onblur();
			element.onTouchUp();

			if (element.getAttribute("disable") != null && element.getAttribute("disable").equals("true")) {
				return false;
			}

			if (!element.isBindedEvent("click")) {
				return false;
			}

			if (isDown == false) {
				element.onclick(e);
				isDown = false;
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			if (element == null) {
				return true;
			}

			// Returning false leaves isDown unchanged and shows no focus or touch-down state.
			if ((element.getAttribute("disable") != null && element.getAttribute("disable").equals("true")) || !element.isBindedEvent("click")) {
				return false;
			}

			element.onfocus();
			element.onTouchDown();
			isDown = true;

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (element == null) {
				return;
			}

			// The long press is forwarded only when a longPress handler is bound.
			if (element.isBindedEvent("longPress")) {
				element.onLongPress();
			}
		}
	}

}
