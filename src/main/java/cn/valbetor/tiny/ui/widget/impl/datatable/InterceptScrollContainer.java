/*
 * A LinearLayout that intercepts every touch event passed down to it, logging each one. The
 * superclass is still called, but its result is discarded.
 */
package cn.valbetor.tiny.ui.widget.impl.datatable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import cn.valbetor.tiny.log.TinyLog;

public class InterceptScrollContainer extends LinearLayout {
    public InterceptScrollContainer(Context context) {
        super(context);
    }

    public InterceptScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        super.onInterceptTouchEvent(event);
        TinyLog.i("InterceptScrollC", "ScrollContainer onInterceptTouchEvent");
        // Returning true for every event sends each gesture to this container's own onTouchEvent
        // rather than to its children.
        return true;
    }
}
