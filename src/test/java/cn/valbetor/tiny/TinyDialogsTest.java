/*
 * Runs page scripts that call window.alert, confirm, info, lock and unlock, then reads the
 * resulting Android dialogs and toasts through Robolectric's shadows. page() loads a new page
 * whose script defines the answers array, and callbacks push into it so the tests can read back
 * the order and results. Button clicks and looper idling drive the callbacks.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Window.alert, window.confirm, window.info and the progress lock (window.lock/unlock). */
@RunWith(RobolectricTestRunner.class)
public class TinyDialogsTest {

    private static TinyTestSupport page() throws Exception {
        // A static flag that outlives this test, set before the page loads so the page runs
        // without the frame.
        TinyConfig.USE_TINY_FRAME = false;
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", "var answers = [];");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        return t;
    }

    @Test
    public void alertsConfirmsAndInformsThePage() throws Exception {
        TinyTestSupport t = page();
        t.script("window.alert({title: 'Note', msg: 'Saved', button: 'Fine'}, function() { answers.push('alert'); })");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Note", shadowOf(alert).getTitle().toString());
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        // The button text in the options object names the positive button.
        assertEquals("Fine", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        t.script("window.confirm({title: 'Delete?', msg: 'The card goes', buttons: ['Yes', 'No']},"
                + " function(r) { answers.push('confirm ' + r); })");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Two buttons: the second one becomes the negative button.
        assertEquals("No", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A plain string stands for the message alone.
        t.script("window.confirm('Again?', function(r) { answers.push('confirm ' + r); })");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued callbacks before answers is read.
        TinyTestSupport.idle();
        // The negative button answers 1 and the positive button answers 0.
        assertEquals("alert,confirm 1,confirm 0", t.script("answers.join()"));

        t.script("window.info('Copied')");
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewAlertReplacesTheOneShowing() throws Exception {
        TinyTestSupport t = page();
        t.script("window.alert('first')");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        t.script("window.alert('second')");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Showing the second alert dismisses the first one.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("second", shadowOf(second).getMessage().toString());
    }

    @Test
    public void theLockShowsTheProgressPageUntilEveryLockIsUndone() throws Exception {
        TinyTestSupport t = page();
        // The locks are counted, and both must be undone.
        t.script("window.lock(); window.lock();");
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof TinyDialog);
        assertTrue(lock.isShowing());
        // the lock renders the app's progress.tml from the assets
        ViewGroup content = (ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        // The progress page loads asynchronously, so the test waits for its one child.
        TinyTestSupport.waitFor(() -> content.getChildCount() == 1);
        assertEquals(1, content.getChildCount());

        t.script("window.unlock()");
        // One unlock out of two leaves the dialog showing.
        assertTrue(lock.isShowing());
        t.script("window.unlock()");
        assertFalse(lock.isShowing());

        // a lock nobody undoes ends after 40 seconds
        t.script("window.lock()");
        assertTrue(lock.isShowing());
        // Moves the main looper's clock past the 40-second limit.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertFalse(lock.isShowing());

        // a page closed while it holds two locks takes the lock away
        t.script("window.lock(); window.lock();");
        // Destroying the page hides the lock even though both locks are still held.
        t.tiny.onDestroy();
        assertFalse(lock.isShowing());
    }
}
