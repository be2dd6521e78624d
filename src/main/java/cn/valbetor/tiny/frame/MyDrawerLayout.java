/*
 * A DrawerLayout that remembers the last disallow-intercept request. For multi-touch events while
 * interception is blocked, it briefly re-allows interception so the drawer can still react, then
 * restores the block.
 */
package cn.valbetor.tiny.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class MyDrawerLayout extends DrawerLayout {
	private boolean disallowIntercept = false;

	public MyDrawerLayout(Context context) {
		super(context);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDrawerLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getPointerCount() > 1 && disallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean bool = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return bool;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The flag is stored before passing it up, so dispatchTouchEvent knows whether a child has
		// blocked interception.
		this.disallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
