/*
 * Checks script timers against real time. Timers fire on their own wall-clock schedule, so the
 * tests sleep and then drain the page's queue with idle to run the callbacks the timers posted.
 * Each test first waits until a timer has fired at least once, then compares a counter read after
 * a short settle with one read after a longer settle. Equal readings show that nothing ran after a
 * clear or after the page was left. number reads a script value back as an int.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;

import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.TinyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Window.setTimeout, setInterval, clearInterval and clearIntervals run script functions on the page's thread. */
@RunWith(RobolectricTestRunner.class)
public class WindowTimerTest {

    private static TinyTestSupport page(String js) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", js);
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        return t;
    }

    /**
     * Script numbers come back as some Number subtype, so intValue converts whichever one is
     * returned.
     */
    private static int number(TinyTestSupport t, String js) {
        return ((Number) t.script(js)).intValue();
    }

    /** Lets timers that are due post their runs, then runs what they posted. */
    private static void settle(long millis) throws InterruptedException {
        // Sleeping comes first so due timers can post their runs, and idle then runs what they
        // posted; idle alone would only run work already queued.
        Thread.sleep(millis);
        TinyTestSupport.idle();
    }

    @Test
    public void runsTimeoutsAndIntervalsUntilCleared() throws Exception {
        // The interval clears itself on its third tick, so ticks should stop at 3, and the 30 ms
        // timeout should fire exactly once.
        TinyTestSupport t = page("var ticks = 0, fired = [];\n"
                + "var id = window.setInterval(function() { ticks++; if (ticks == 3) window.clearInterval(id); }, 40);\n"
                + "window.setTimeout(function() { fired.push('once'); }, 30);");
        TinyTestSupport.waitFor(() -> number(t, "ticks") >= 3);
        // The first reading is taken after 60 ms, more than one 40 ms period, so a tick posted
        // before the clear has already run.
        settle(60);
        int ticks = number(t, "ticks");
        settle(200);
        // A value of 3 shows that the clear made inside the callback stopped the interval on the
        // tick that set ticks to 3.
        assertEquals(3, ticks);
        assertEquals(ticks, number(t, "ticks"));
        assertEquals("once", t.script("fired.join()"));
    }

    @Test
    public void clearIntervalsStopsEveryTimerAndAnUnknownIdIsIgnored() throws Exception {
        // clearInterval on an id that was never returned must be ignored without error, leaving
        // the interval and the 150 ms timeout pending.
        TinyTestSupport t = page("var a = 0, b = 0;\n"
                + "window.setInterval(function() { a++; }, 30);\n"
                + "window.setTimeout(function() { b++; }, 150);\n"
                + "window.clearInterval(12345);");
        TinyTestSupport.waitFor(() -> number(t, "a") >= 1);
        // Runs after the first interval tick but well before 150 ms, so the timeout is still
        // pending when every timer is stopped.
        t.script("window.clearIntervals()");
        settle(60);
        int a = number(t, "a");
        settle(200);
        assertEquals(a, number(t, "a"));
        // b stays 0 through 60 + 200 ms of settling, past the timeout's 150 ms, so clearIntervals
        // cancelled the timeout as well.
        assertEquals(0, number(t, "b"));
    }

    @Test
    public void leavingThePageStopsItsTimers() throws Exception {
        TinyTestSupport t = page("window.setInterval(function() { console.log('tick'); }, 30);");
        TinyTestSupport.waitFor(() -> !ShadowLog.getLogsForTag("Console").isEmpty());
        t.write("page/next.tml", "<tml><body/></tml>");
        // Cleared so the wait below sees TML_SCRIPTS_LOADED from next.tml.
        t.states.clear();
        t.script("window.assign('next.tml')");
        TinyTestSupport.waitFor(() -> t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        settle(60);
        int ticks = ShadowLog.getLogsForTag("Console").size();
        settle(200);
        // The Console count is unchanged across a 200 ms settle, so the 30 ms interval of
        // index.tml stopped when the page was left.
        assertEquals(ticks, ShadowLog.getLogsForTag("Console").size());
    }
}
