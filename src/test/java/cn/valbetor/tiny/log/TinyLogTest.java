/*
 * Tests how TinyLog's level filters console output and the commands queued in Tiny.debugLogs for
 * the IDE. setUp loads a page whose one script defines n, and each test then runs script text
 * through TinyTestSupport. Console lines are read back from Robolectric's ShadowLog under the tag
 * Console. restore puts the static level, the IDE flag and the queue back, since all three outlive
 * a test.
 */
package cn.valbetor.tiny.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyTestSupport;

/** TinyLog's levels and the IDE queue that script failures are reported to (console itself: ConsoleTest). */
@RunWith(RobolectricTestRunner.class)
public class TinyLogTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        t.write("page/index.js", "var n = 1;");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        // Cleared after the load, so only what the tests' own scripts log is counted.
        ShadowLog.clear();
        Tiny.debugLogs.clear();
    }

    @After
    public void restore() {
        TinyLog.LEVEL = TinyLog.V;
        TinyConfig.DEBUG_WITH_IDE = false;
        Tiny.debugLogs.clear();
    }

    /**
     * Messages are returned in the order they were logged.
     */
    private static List<String> console() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void reportsAFailingScriptToTheIde() {
        TinyConfig.DEBUG_WITH_IDE = true;
        // notThere is defined nowhere, so evaluating the call fails.
        t.script("notThere(n)");
        // the script text and then the error, each a Base64 stack trace in a debug command of priority 3
        assertEquals(2, Tiny.debugLogs.size());
        for (String command : Tiny.debugLogs) {
            assertTrue(command, command.startsWith("{\"command\":\"debug\", \"msg\":\"") && command.endsWith("\", \"priority\":\"3\", \"base64\":\"true\"}"));
        }
        String first = decoded(Tiny.debugLogs.get(0));
        assertTrue(first, first.startsWith("java.lang.Exception: js:notThere(n)"));
        String second = decoded(Tiny.debugLogs.get(1));
        assertTrue(second, second.contains("notThere"));
    }

    private static String decoded(String command) {
        // The offset 7 is the length of "msg":" and is used to skip it; the Base64 text runs up to
        // the priority field.
        String msg = command.substring(command.indexOf("\"msg\":\"") + 7, command.indexOf("\", \"priority\""));
        return new String(java.util.Base64.getDecoder().decode(msg), StandardCharsets.UTF_8);
    }

    @Test
    public void keepsOnlyMessagesAtOrAboveTheLevel() {
        TinyConfig.DEBUG_WITH_IDE = true;
        TinyLog.LEVEL = TinyLog.I;
        t.script("console.log('debug line'); console.print('info line')");
        assertEquals("[info line]", console().toString());
        assertEquals(1, Tiny.debugLogs.size());

        TinyLog.LEVEL = TinyLog.E;
        // Raising the level to E drops the print as well.
        t.script("console.print('quiet')");
        assertEquals("[info line]", console().toString());
        // below the level nothing reaches the IDE either
        assertEquals(1, Tiny.debugLogs.size());
    }
}
