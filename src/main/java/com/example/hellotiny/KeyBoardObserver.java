/*
 * Keeps an activity's content sized to the visible window area, so the layout shrinks above the
 * soft keyboard and grows back when it closes. assistActivity adds a global-layout listener to the
 * first child of the content frame. On each layout pass, the bottom of the visible frame is
 * compared with the last value, and on a change the child's height is set and a relayout is
 * requested.
 */
package com.example.hellotiny;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyBoardObserver {
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        // The instance is not stored; the listener added in the constructor holds it for as long
        // as that view tree observer keeps the listener.
        new KeyBoardObserver(activity);
    }

    private KeyBoardObserver(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams)
                mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Both branches set the same height. With a 1920 px root and a visible bottom of 1000,
            // the difference is 920, which exceeds 480, and the height becomes 1920 − 920 = 1000,
            // the same as usableHeightNow.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow;
            }
            mChildOfContent.requestLayout();
            // Updated only after a change, so later layout passes with the same height skip
            // requestLayout and don't keep re-triggering it.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom); //从顶部到软键盘顶部的距离
    }
}
