package cn.valbetor.tiny.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyTestSupport;

/** C27: console output through TinyLog, to the log, the IDE queue and the SD card file. */
@RunWith(RobolectricTestRunner.class)
public class TinyLogTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        t.write("page/index.js", "var n = 1;");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        ShadowLog.clear();
    }

    @After
    public void restore() {
        TinyLog.DEBUG = true;
        TinyLog.LEVEL = 0;
        TinyLog.FILTERS = null;
        TinyConfig.DEBUG_WITH_IDE = false;
        Tiny.debugLogs.clear();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void writesScriptOutputToTheLogAndTheIdeQueue() {
        TinyConfig.DEBUG_WITH_IDE = true;
        t.script("console.log('count ' + n); console.print('hi')");
        assertTrue(logged("Console", "count 1"));
        assertTrue(logged("Console", "hi"));
        List<String> queued = Tiny.debugLogs;
        assertTrue(queued.toString(), queued.contains("{\"command\":\"debug\", \"msg\":\"aGk=\", \"priority\":\"1\", \"base64\":\"true\"}"));
    }

    @Test
    public void appendsToTheDailyFileOnTheSdCard() throws Exception {
        t.script("console.logToSD('first'); console.logToSD('second')");
        File file = new File(CrashHandler.PATH + "/log" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.get(lines.size() - 2).endsWith(" I Console first"));
        assertTrue(lines.get(lines.size() - 1).endsWith(" I Console second"));
    }

    @Test
    public void dropsMessagesBelowTheLevelOrOutsideTheFilter() {
        TinyLog.LEVEL = TinyLog.I;
        t.script("console.log('debug line')");
        assertEquals(false, logged("Console", "debug line"));

        TinyLog.LEVEL = TinyLog.V;
        TinyLog.FILTERS = "order-\\d+";
        t.script("console.log('order-42'); console.log('other')");
        assertTrue(logged("Console", "order-42"));
        assertEquals(false, logged("Console", "other"));

        TinyLog.FILTERS = null;
        TinyLog.DEBUG = false;
        t.script("console.log('silent')");
        assertEquals(false, logged("Console", "silent"));
    }
}
