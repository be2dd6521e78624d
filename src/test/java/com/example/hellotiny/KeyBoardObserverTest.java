/*
 * Checks that KeyBoardObserver sets the content view's height to the window's visible height,
 * shrinking it when the keyboard opens and restoring it when it closes. visibleHeight plays the
 * keyboard by changing the default display's height and running a layout pass.
 */
package com.example.hellotiny;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

/**
 * TinyMainActivity's pages are full screen, so KeyBoardObserver fits the content above the
 * keyboard by hand. The test plays the system: the keyboard covers the bottom of the window, which
 * shrinks the window's visible display frame.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyBoardObserverTest {

    private static void visibleHeight(View content, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        content.requestLayout();
        // The layout request only takes effect once the main looper runs, which also gives the
        // observer's layout callback its turn.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contentIsFittedAboveTheKeyboardAndBackWhenItCloses() {
        TinyMainActivity main = Robolectric.buildActivity(TinyMainActivity.class).setup().get();
        // The first child of android.R.id.content is the view whose layout params the observer
        // rewrites.
        View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        int screen = content.getRootView().getHeight();
        visibleHeight(content, screen - 200);
        // 200 pixels covered: with a root height of 800, for example, the content height becomes
        // 600.
        assertEquals(screen - 200, content.getLayoutParams().height);
        visibleHeight(content, screen);
        assertEquals(screen, content.getLayoutParams().height);
    }
}
