/*
 * Robolectric tests for the choice controls: each test writes its own stylesheet and script, loads
 * a small page, then drives a select, switch, checkbox or radios with simulated taps or script
 * calls. Results are checked two ways: the elements' 'value' attributes, read in one script call
 * by values, and a log array the page script fills from event listeners. captions and firstText
 * turn an option list into comma-joined row text, so a dialog or popup list can be compared with
 * one string. The page script declares log, so it has to be loaded before any test reads or resets
 * it.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valbetor.tiny.TinyTestSupport;

/** Select, switch, checkbox and radio. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest {

    /** The text of each row of an option list. */
    static String captions(ListView list) {
        // Each row is built fresh from the adapter with no recycled view, so rows that are not
        // laid out on screen still count.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return String.join(",", texts);
    }

    /**
     * Depth-first search for the first TextView. A TextView with empty text returns "" and still
     * ends the search, because only null moves on to the next child.
     */
    static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String text = firstText(((ViewGroup) v).getChildAt(i));
                if (text != null) return text;
            }
        }
        // Null means the subtree holds no TextView; captions would then add the word null for that
        // row.
        return null;
    }

    /**
     * Builds a single script expression; for ids sel and sw it is
     * [document.getElementById('sel').attributeForName('value'),document.getElementById('sw').attributeForName('value'),].join(',').
     * A trailing comma in a JavaScript array literal adds no element, so the result is like "b,1".
     */
    static Object values(TinyTestSupport t, String... ids) {
        StringBuilder js = new StringBuilder("[");
        for (String id : ids) js.append("document.getElementById('").append(id).append("').attributeForName('value'),");
        // The result is whatever object the script engine returns for the joined string.
        return t.script(js.append("].join(',')").toString());
    }

    @Test
    public void tapsPickAndToggleValues() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // Every change listener logs its id and the value it receives. The select only logs its
        // blur, so the log shows when a pick ends the select's focus.
        t.write("u5/u5.js", "var log = [];"
                + "['sw', 'cb', 'r1', 'r2'].forEach(function (id) { document.getElementById(id).addEventListener('change',"
                + "  function (v) { log.push(id + '=' + v); }); });"
                + "document.getElementById('sel').addEventListener('blur', function () { log.push('sel-blur'); });");
        t.write("u5/u5.css", "#sel { width: 200; height: 40; } .box { width: 30; height: 30; color: #000000; }");
        t.load("u5/index.tml", "<tml><head><style href=\"u5.css\"/><script src=\"u5.js\"/></head><body>"
                + "<select id=\"sel\" tip=\"Pick one\"><option value=\"a\" caption=\"Alpha\" onclick=\"log.push('alpha')\"/>"
                + "<option value=\"b\" caption=\"Beta\" onclick=\"log.push('beta')\"/></select>"
                + "<switch id=\"sw\" value=\"0\"/>"
                + "<checkbox id=\"cb\" class=\"box\" value=\"0\"/>"
                + "<radio id=\"r1\" class=\"box\" name=\"size\" value=\"1\"/><radio id=\"r2\" class=\"box\" name=\"size\" value=\"0\"/>"
                + "</body></tml>");
        // Empties the log so the final check counts only what the taps cause, not anything logged
        // while the page loaded.
        t.script("log = []");

        // select: a tap shows the options in a dialog; a pick stores its value and runs its onclick
        ContainersTest.tap(ContainersTest.box(t, "sel"), 20, 20);
        // The select's tap must have opened an AlertDialog; the shadow exposes its title and lets
        // the test pick a row.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = Shadows.shadowOf(dialog);
        assertEquals("Pick one", shadow.getTitle().toString());
        assertEquals("Alpha,Beta", captions(dialog.getListView()));
        // Index 1 is Beta. The log later shows beta followed by sel-blur, so the option's onclick
        // runs first and the select then loses focus.
        shadow.clickOnItem(1);
        TinyTestSupport.idle();

        // the switch takes taps once its thumb animation has settled
        ContainersTest.frames(t, 15);
        // Each tap lands at 10,10, inside the 30 px boxes the .box class gives.
        ContainersTest.tap(ContainersTest.box(t, "sw"), 10, 10);
        ContainersTest.tap(ContainersTest.box(t, "cb"), 10, 10);
        ContainersTest.tap(ContainersTest.box(t, "r2"), 10, 10);
        // sw and cb go from 0 to 1. Tapping r2 checks it and unchecks r1, its partner in the radio
        // group named size, so r1 reads 0.
        assertEquals("b,1,1,0,1", values(t, "sel", "sw", "cb", "r1", "r2"));
        // Change handlers get the new value as their argument. r1=0 comes before r2=1, so the
        // radio being unchecked is reported before the one being checked.
        assertEquals("beta,sel-blur,sw=1,cb=1,r1=0,r2=1", t.script("log.join(',')"));
    }

    @Test
    public void flatSelectPicksFromAPopupList() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u5/flat.js", "var log = [];"
                + "document.getElementById('sel').addEventListener('blur', function () { log.push('blur'); });");
        t.write("u5/flat.css", "#sel { width: 200; height: 40; }");
        t.load("u5/flat.tml", "<tml><head><style href=\"flat.css\"/><script src=\"flat.js\"/></head><body>"
                + "<select id=\"sel\" flat=\"true\"><option value=\"s\" caption=\"Small\"/><option value=\"m\" caption=\"Medium\"/>"
                + "<option value=\"l\" caption=\"Large\" onclick=\"log.push('large')\"/></select></body></tml>");
        // With flat="true" the tap shows a PopupWindow anchored to the page instead of an
        // AlertDialog.
        ContainersTest.tap(ContainersTest.box(t, "sel"), 20, 20);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(t.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // rows of 54 px, as many as the options up to four
        assertEquals(3 * 54, popup.getHeight());
        ListView list = (ListView) popup.getContentView();
        assertEquals("Small,Medium,Large", captions(list));
        // Position 2 is Large; the view and id are passed so the list's item-click listener runs
        // as for a real tap.
        list.performItemClick(list.getChildAt(2), 2, 2);
        TinyTestSupport.idle();
        assertTrue(!popup.isShowing());
        assertEquals("l", values(t, "sel"));
        // Here the onclick comes before the blur, matching the dialog case: the pick's action
        // runs, then focus leaves.
        assertEquals("large,blur", t.script("log.join(',')"));
    }

    @Test
    public void disabledControlsAndACheckedRadioIgnoreTaps() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u5/off.js", "var log = [];"
                + "['on', 'off'].forEach(function (id) { document.getElementById(id).addEventListener('change',"
                + "  function (v) { log.push(id + '=' + v); }); });");
        t.write("u5/off.css", "select { width: 200; height: 40; } radio { width: 30; height: 30; }");
        t.load("u5/off.tml", "<tml><head><style href=\"off.css\"/><script src=\"off.js\"/></head><body>"
                + "<select id=\"sel\" disable=\"true\"><option value=\"a\" caption=\"A\"/></select>"
                + "<radio id=\"on\" name=\"g\" value=\"1\"/><radio id=\"off\" name=\"g\" value=\"0\" disable=\"true\"/>"
                + "</body></tml>");
        // disable="true" keeps the select from opening anything; Robolectric clears its
        // latest-dialog record between tests, so null means no dialog was shown in this test.
        ContainersTest.tap(ContainersTest.box(t, "sel"), 20, 20);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // 'on' is already checked, so tapping it changes nothing. 'off' is disabled, so tapping it
        // does not move the group's selection.
        ContainersTest.tap(ContainersTest.box(t, "on"), 10, 10);
        ContainersTest.tap(ContainersTest.box(t, "off"), 10, 10);
        assertEquals("1,0", values(t, "on", "off"));
        // The log was never reset, so the empty string also shows that loading this page raised no
        // change event.
        assertEquals("", t.script("log.join(',')"));
    }

    @Test
    public void scriptFocusAndBlurCheckAndUncheck() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u5/focus.js", "var log = [];"
                + "['cb', 'r1', 'r2', 'sw'].forEach(function (id) { document.getElementById(id).addEventListener('change',"
                + "  function (v) { log.push(id + '=' + v); }); });");
        t.write("u5/focus.css", "checkbox { width: 30; height: 30; } radio { width: 30; height: 30; }");
        t.load("u5/focus.tml", "<tml><head><style href=\"focus.css\"/><script src=\"focus.js\"/></head><body>"
                + "<checkbox id=\"cb\" value=\"0\"/><radio id=\"r1\" name=\"g\" value=\"1\"/><radio id=\"r2\" name=\"g\" value=\"0\"/>"
                + "<switch id=\"sw\" value=\"0\"/></body></tml>");
        // focus() checks a checkbox, and on a radio it checks that radio and unchecks the others
        // in group g. Each of these raises a change, as the final log shows.
        t.script("log = []; document.getElementById('cb').focus(); document.getElementById('r2').focus();");
        assertEquals("1,0,1", values(t, "cb", "r1", "r2"));
        // blur() unchecks the checkbox. Setting the switch's value from script changes its state,
        // but the final log has no sw entry, so no change event is raised.
        t.script("document.getElementById('cb').blur(); document.getElementById('sw').setAttribute('value', '1');");
        ContainersTest.frames(t, 15);
        // Fifteen frames of 20 ms, 300 ms in all, let the switch's animation reach its end state.
        assertEquals(4, ((Switch) ContainersTest.box(t, "sw")).state); // opened
        // setting the value a switch already has does nothing
        t.script("document.getElementById('sw').setAttribute('value', '1')");
        // Runs any work the second setAttribute posted, so its lack of effect on the log is really
        // checked.
        TinyTestSupport.idle();
        // cb appears twice, once checked by focus() and once unchecked by blur(); r1 and r2 come
        // from focusing r2.
        assertEquals("cb=1,r1=0,r2=1,cb=0", t.script("log.join(',')"));
    }
}
