/*
 * Runs console.log, console.print and console.logToSD from a loaded page's script and checks where
 * each message lands: logcat entries under the "Console" tag, the IDE debug commands collected in
 * Tiny.debugLogs, and the log file under CrashHandler.PATH. The switches the tests flip are
 * static, so tearDown restores them after every test.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.log.TinyLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A page's script writes through console.log, console.print and console.logToSD. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @After
    public void tearDown() {
        // These fields are static and outlive the test, so each is put back to the value the other
        // tests expect; Tiny.debugLogs is emptied for the same reason.
        TinyLog.DEBUG = true;
        TinyLog.FILTERS = null;
        TinyConfig.DEBUG_WITH_IDE = false;
        Tiny.debugLogs.clear();
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        // Each line is the Android priority number and then the message, e.g. "3 count 2" for a
        // Log.DEBUG entry, with 4 for Log.INFO.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console")) {
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    private static TinyTestSupport page(String js) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", js);
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        return t;
    }

    @Test
    public void writesToTheLogTheIdeAndTheLogFile() throws Exception {
        TinyConfig.DEBUG_WITH_IDE = true;
        page("console.log('count ' + 2); console.print('to ide'); console.logToSD('kept on card'); console.log(null);");
        // console.print logs at INFO and console.log at DEBUG, logToSD adds nothing under the tag,
        // and console.log(null) logs the text "null".
        assertEquals("[3 count 2, 4 to ide, 3 null]", logged().toString());
        // the IDE gets the printed text Base64-encoded in a debug command
        String encoded = java.util.Base64.getEncoder().encodeToString("to ide".getBytes(StandardCharsets.UTF_8));
        assertTrue(Tiny.debugLogs.toString(), Tiny.debugLogs.toString().contains("\"msg\":\"" + encoded + "\""));
        // Takes the first file named "log" plus eight digits, which logToSD must have created.
        File[] files = new File(CrashHandler.PATH).listFiles((dir, name) -> name.matches("log\\d{8}\\.log"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.trim().endsWith(" I Console kept on card"));
    }

    @Test
    public void filtersAndTheDebugSwitchHoldMessagesBack() throws Exception {
        TinyTestSupport t = page("var n = 0;");
        // With this filter "order 7" gets through and "other" is held back.
        TinyLog.FILTERS = "order";
        t.script("console.log('order 7'); console.log('other');");
        // With DEBUG off, neither log nor print gets through, and nothing reaches Tiny.debugLogs.
        TinyLog.DEBUG = false;
        t.script("console.log('order 8'); console.print('order 9');");
        assertEquals("[3 order 7]", logged().toString());
        assertTrue(Tiny.debugLogs.isEmpty());
    }
}
