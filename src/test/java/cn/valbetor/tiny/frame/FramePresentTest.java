/*
 * Covers present and dismiss between frame activities, closePrevious, back handling on a presented
 * root, drawers, pad-mode side panels and TinyFrame's static helpers. Each presented frame is a
 * new TinyActivity, and the size of Tiny.frameThreadLocal is checked as the count of open frames.
 * frame() writes two frame documents and plain pages. settings() restores PAD_MODE and
 * CONTENT_VIEW_ID, which the pad test changes globally.
 */
package cn.valbetor.tiny.frame;

import static cn.valbetor.tiny.frame.FrameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.script.Page;
import cn.valbetor.tinyframe.R;

/** Present and dismiss, drawers, pad side panels and the static helpers. */
@RunWith(RobolectricTestRunner.class)
public class FramePresentTest {

    /**
     * A single selected tab showing the home page, shared by main.xml and the drawer and pad
     * variants.
     */
    static final String TAB = "<tabBar><tab selected=\"true\"><navigator><page url=\"app/home.tml\"/></navigator></tab></tabBar>";

    @Before
    public void frame() throws Exception {
        reset();
        write("main.xml", "<frame>" + TAB + "</frame>");
        write("second.xml", "<frame><tabBar><tab selected=\"true\"><navigator><page url=\"app/second.tml\"/></navigator></tab></tabBar></frame>");
        for (String name : new String[] {"home", "second", "menu", "side", "bar"}) {
            write("app/" + name + ".tml", "<tml id=\"" + name + "\"><body><text>" + name + "</text></body></tml>");
        }
    }

    @After
    public void settings() {
        cleanUp();
        TinyConfig.PAD_MODE = false;
        TinyConfig.CONTENT_VIEW_ID = -1;
    }

    /**
     * Starts the activity with name/value extras and waits until its frame has loaded.
     */
    static TinyActivity open(String... extras) throws Exception {
        TinyActivity activity = start(TinyActivity.class, extras).get();
        waitFor(FrameTestSupport::loaded);
        pass(200);
        return activity;
    }

    @Test
    public void presentOpensAFrameActivityAndDismissClosesIt() throws Exception {
        TinyActivity first = open("url", "file:///main.xml");
        TinyFrame.executeScriptToTop("window.page.present({url: 'second.xml', animate: 'slideFromBottom'})");
        // present starts an activity for a result, which Robolectric only records, so the second
        // activity is built by hand from the same intent below.
        ShadowActivity.IntentForResult started = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Page.REQUEST_CODE_PRESENT, started.requestCode);
        assertEquals(TinyActivity.class.getName(), started.intent.getComponent().getClassName());
        // The presented URL is resolved against the first frame's URL.
        assertEquals("file:/second.xml", started.intent.getStringExtra("url"));
        assertEquals("slideFromBottom", started.intent.getStringExtra("animation"));
        // When it is not given, disableGestureBack is passed as the string "false".
        assertEquals("false", started.intent.getStringExtra("disableGestureBack"));

        TinyActivity second = Robolectric.buildActivity(TinyActivity.class, started.intent).setup().get();
        // Two frames are open now, and the top URL belongs to the second frame's page.
        waitFor(() -> Tiny.frameThreadLocal.size() == 2 && loaded());
        assertEquals("file:/app/second.tml", TinyFrame.getTopURL());
        TinyFrame.executeScriptToTop("window.page.dismiss({animate: 'slideFromBottom'})");
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // A slideFromBottom dismiss leaves with push_up_out.
        assertEquals(R.anim.push_up_out, shadowOf(second).getPendingTransitionExitAnimationResourceId());
        // Dismiss drops the second frame, so the first one is on top again with its home page.
        assertEquals(1, Tiny.frameThreadLocal.size());
        assertEquals("file:/app/home.tml", TinyFrame.getTopURL());
        assertFalse(first.isFinishing());
    }

    @Test
    public void presentWithClosePreviousFinishesTheOldFrames() throws Exception {
        TinyActivity first = open("url", "file:///main.xml");
        TinyFrame.executeScriptToTop("window.page.present({url: 'second.xml', animate: 'none', closePrevious: true})");
        // closePrevious finishes the presenting activity and empties the frame stack before the
        // new frame starts.
        assertTrue(first.isFinishing());
        assertTrue("a fresh frame stack", Tiny.frameThreadLocal.isEmpty());
        assertEquals("file:/second.xml", shadowOf(first).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backOnThePresentedRootClosesItUnlessBackIsDisabled() throws Exception {
        open("url", "file:///main.xml");
        // The directly opened second frame is on top, and a back press on its root finishes it.
        TinyActivity second = open("url", "file:///second.xml");
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(1, Tiny.frameThreadLocal.size());
        // With disableGestureBack set to "true", a back press does not close the frame but shows
        // the exit tip.
        TinyActivity locked = open("url", "file:///second.xml", "disableGestureBack", "true");
        locked.onBackPressed();
        assertFalse(locked.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exitTip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerLoadsItsPageAndOpensFromScript() throws Exception {
        // A left drawer, 200 wide, whose page is menu.tml.
        write("main.xml", "<frame>" + TAB + "<drawer gravity=\"left\" style=\"width: 200\"><page url=\"app/menu.tml\"/></drawer></frame>");
        TinyActivity activity = open("url", "file:///main.xml");
        DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
        ViewGroup left = activity.findViewById(R.id.left_drawer);
        waitFor(() -> left.getChildCount() > 0);
        // Once a drawer is set up, the layout is tagged "yes" and the left side is unlocked.
        assertEquals("yes", drawers.getTag());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers.getDrawerLockMode(Gravity.LEFT));
        assertEquals(200, left.getLayoutParams().width);
        // An unknown side opens nothing.
        TinyFrame.executeScriptToTop("window.page.openDrawer('up')");   // no such side
        settle(drawers);
        assertFalse(drawers.isDrawerVisible(Gravity.LEFT));
        TinyFrame.executeScriptToTop("window.page.openDrawer('left')");
        settle(drawers);
        assertTrue(drawers.isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();   // the back key closes the drawer first
        settle(drawers);
        assertFalse(drawers.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());
        TinyFrame.executeScriptToTop("window.page.openDrawer('left')");
        settle(drawers);
        // closeDrawer takes no side and closes the open drawer.
        TinyFrame.executeScriptToTop("window.page.closeDrawer()");
        settle(drawers);
        assertFalse(drawers.isDrawerOpen(Gravity.LEFT));
    }

    /** Does the renderer's part for the drawer's slide: computeScroll on each frame. */
    static void settle(DrawerLayout drawers) throws Exception {
        // Thirty steps of 20 ms give the slide 600 ms to finish.
        for (int i = 0; i < 30; i++) {
            drawers.computeScroll();
            pass(20);
        }
    }

    @Test
    public void padModeLoadsSidePanels() throws Exception {
        // Both globals are restored in settings().
        TinyConfig.PAD_MODE = true;
        TinyConfig.CONTENT_VIEW_ID = R.layout.pad_frame;
        // The left bar sets a width and the bottom bar a height; middle fills no panel, so
        // pad_frame_sideRight is expected to stay empty.
        write("main.xml", "<frame>" + TAB + "<sideBar gravity=\"left\" style=\"width: 120\"><page url=\"app/side.tml\"/></sideBar>"
                + "<sideBar gravity=\"bottom\" style=\"height: 60\"><page url=\"app/bar.tml\"/></sideBar>"
                + "<sideBar gravity=\"middle\" style=\"width: 10\"><page url=\"app/home.tml\"/></sideBar></frame>");
        TinyActivity activity = open("url", "file:///main.xml");
        ViewGroup side = activity.findViewById(R.id.pad_frame_side);
        ViewGroup bottom = activity.findViewById(R.id.pad_frame_bottom);
        waitFor(() -> side.getChildCount() > 0 && bottom.getChildCount() > 0);
        assertEquals(120, side.getLayoutParams().width);
        assertEquals(60, bottom.getLayoutParams().height);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.pad_frame_sideRight)).getChildCount());
        // In pad mode the frame's root is pad_container, and the top page is still the tab's home.
        assertEquals(R.id.pad_container, top().getRootView().getId());
        assertEquals("file:/app/home.tml", TinyFrame.getTopURL());
    }

    @Test
    public void staticHelpersReachTheTopPage() throws Exception {
        // Before any frame exists, each helper returns null.
        assertNull(TinyFrame.executeScriptToTop("1"));
        assertNull(TinyFrame.getScreenShot());
        assertNull(TinyFrame.getTopURL());
        TinyActivity activity = open("url", "file:///main.xml");
        assertEquals("home", TinyFrame.executeScriptToTop("document.getDocumentElement().attributeForName('id')"));
        assertSame(activity, TinyFrame.getTopActivity());
        assertEquals("file:/app/home.tml", TinyFrame.getTopURL());
        Bitmap shot = TinyFrame.getScreenShot();
        ViewGroup root = activity.findViewById(R.id.container);
        // The screenshot has the size of the container view.
        assertEquals(root.getWidth(), shot.getWidth());
        assertEquals(root.getHeight(), shot.getHeight());
    }
}
