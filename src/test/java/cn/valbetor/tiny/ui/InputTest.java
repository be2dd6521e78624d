/*
 * Robolectric tests for text inputs, date fields and textareas, run under native graphics. field
 * reaches the EditText inside an input or textarea box; type inserts text where the cursor is and
 * idles the looper so watchers pass the change on to script; value reads an element's 'value'
 * attribute through script. page builds a one-page test from its CSS, script and body, declaring
 * log first so handlers can push to it. The tests compare EditText state, element values and the
 * event log for filters, input types, pickers, keypads and growth.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.valbetor.tiny.TinyTestSupport;

/** Input, date and textarea fields. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTest {

    static EditText field(TinyTestSupport t, String id) {
        Box box = ContainersTest.box(t, id);
        // Only input and textarea ids may be passed; any other kind of box fails the cast to
        // TextArea.
        return box instanceof Input ? ((Input) box).getEditText() : ((TextArea) box).getEditText();
    }

    static void type(TinyTestSupport t, String id, String text) {
        EditText e = field(t, id);
        // getSelectionStart is -1 when there is no cursor, and the text is then added at the end.
        // Inserting into the Editable runs the field's InputFilters, such as maxLength, as typing
        // would.
        e.getText().insert(e.getSelectionStart() < 0 ? e.length() : e.getSelectionStart(), text);
        TinyTestSupport.idle();
    }

    static Object value(TinyTestSupport t, String id) {
        // The id is pasted into the script unchanged.
        return t.script("document.getElementById('" + id + "').attributeForName('value')");
    }

    @Test
    public void typedTextReachesTheScriptAndPickedDatesTheValue() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u4/u4.js", "var log = [];"
                + "['name', 'note', 'day'].forEach(function (id) { document.getElementById(id).addEventListener('textChange',"
                + "  function (text, start, delta) { log.push(id + ':' + text + ':' + delta); }); });");
        t.write("u4/u4.css", "input { width: 200; height: 40; } textarea { width: 200; height: 40; } date { width: 200; height: 40; }");
        t.load("u4/index.tml", "<tml><head><style href=\"u4.css\"/><script src=\"u4.js\"/></head><body>"
                + "<input id=\"name\" tip=\"Your name\" maxLength=\"5\"/>"
                + "<textarea id=\"note\" tip=\"Note\"/>"
                + "<date id=\"day\" value=\"2024-03-05\"/>"
                + "</body></tml>");

        assertEquals("Your name", field(t, "name").getHint().toString());
        type(t, "name", "Ann");
        // "Ann" plus "abcdef" would be 9 characters; the filter keeps "ab", so the value is
        // "Annab" and the logged delta is 2.
        type(t, "name", "abcdef"); // the maxLength filter keeps the first five characters
        assertEquals("Annab", value(t, "name"));
        type(t, "note", "two\nlines");
        assertEquals("two\nlines", value(t, "note"));

        // focus() on a date opens the picker preset from the value; the pick is written back
        t.script("document.getElementById('day').focus()");
        // The picker is a DatePickerDialog, preset from the value 2024-03-05.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, picker.getDatePicker().getYear());
        // DatePicker months start at 0, so 2 is March.
        assertEquals(2, picker.getDatePicker().getMonth());
        assertEquals(5, picker.getDatePicker().getDayOfMonth());
        // Month 0 is January, so the pick is 31 January 2025, which is written back as
        // "2025-01-31".
        picker.updateDate(2025, 0, 31);
        // Pressing the positive button is what passes the pick to the date field.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        TinyTestSupport.idle();
        assertEquals("2025-01-31", value(t, "day"));
        // The note's delta of 9 is the length of "two\nlines". A picked date logs a delta of 0.
        assertEquals("name:Ann:3,name:Annab:2,note:two\nlines:9,day:2025-01-31:0", t.script("log.join(',')"));
    }

    static TinyTestSupport page(String name, String css, String js, String body) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // The script, stylesheet and page all go under u4 and take their names from name, so tests
        // must use different names.
        t.write("u4/" + name + ".js", "var log = [];" + js);
        t.write("u4/" + name + ".css", css);
        t.load("u4/" + name + ".tml", "<tml><head><style href=\"" + name + ".css\"/><script src=\"" + name + ".js\"/></head><body>"
                + body + "</body></tml>");
        return t;
    }

    @Test
    public void inputTypesRewriteWhatIsTyped() throws Exception {
        TinyTestSupport t = page("types", "input { width: 200; height: 40; }", "",
                "<input id=\"num\" type=\"number\"/><input id=\"dec\" type=\"digital\" fixed=\"2\"/>"
                + "<input id=\"lead\" type=\"digital\" fixed=\"2\"/><input id=\"card\" type=\"bankCard\"/>"
                + "<input id=\"pwd\" type=\"password\"/><input id=\"gap\" type=\"number\"/>");
        // A number field trims the surrounding spaces: " 42 " is stored as "42".
        type(t, "num", " 42 ");
        type(t, "gap", "12 34"); // a space inside the text is no space to trim
        assertEquals("12 34", value(t, "gap"));
        // With fixed="2", "3.14159" is stored as "3.14".
        type(t, "dec", "3.14159");
        // "05" typed in one insert into a two-decimal field is stored as "0".
        type(t, "lead", "05");
        type(t, "card", "1234567890");
        assertEquals("42,3.14,0", value(t, "num") + "," + value(t, "dec") + "," + value(t, "lead"));
        // a bank card number is shown in groups of four
        assertEquals("1234 5678 90", field(t, "card").getText().toString());
        // A password field uses text class with the password variation.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
                field(t, "pwd").getInputType());
    }

    @Test
    public void clearButtonEmptiesTheFieldAndFontFitShrinksTheText() throws Exception {
        TinyTestSupport t = page("clear", "#name { width: 200; height: 40; } #fit { width: 100; height: 40; font-size: 20; font-fit: true; }",
                "document.getElementById('name').addEventListener('textChange', function (text) { log.push('[' + text + ']'); });",
                "<input id=\"name\" value=\"Ann\"/><input id=\"fit\"/>");
        // The field starts with "Ann". After requestFocus the cursor is at 0, so typing "e" gives
        // "eAnn", as the log shows.
        EditText name = field(t, "name");
        name.requestFocus();
        type(t, "name", "e");
        // a tap released on the right edge (where the clear button is drawn) clears the text
        long now = android.os.SystemClock.uptimeMillis();
        // x is 2 px inside the right edge and y is 20, the middle of the 40 px height.
        name.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, name.getWidth() - 2, 20, 0));
        name.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, name.getWidth() - 2, 20, 0));
        TinyTestSupport.idle();
        assertEquals("", name.getText().toString());
        assertEquals("", value(t, "name"));
        // Clearing raises a textChange with empty text, just as typing does.
        assertEquals("[eAnn],[]", t.script("log.join(',')"));
        // with font-fit, text wider than the field is drawn smaller
        EditText fit = field(t, "fit");
        // Before any text, the size is the font-size of 20 from the stylesheet.
        assertEquals(20f, fit.getTextSize(), 0.01f);
        type(t, "fit", "a much longer text than fits");
        assertTrue(fit.getTextSize() < 20f);
        // It passes if the text now fits in the 100 px width, or if the size has already come down
        // to 6 or less.
        assertTrue(fit.getPaint().measureText(fit.getText().toString()) <= 100 || fit.getTextSize() <= 6f);
    }

    @Test
    public void noEmojiDropsEmoji() throws Exception {
        TinyTestSupport t = page("emoji", "#plain { width: 200; height: 40; } #strict { width: 200; height: 40; no-emoji: true; }", "",
                "<input id=\"plain\"/><input id=\"strict\"/>");
        // The plain field keeps the emoji surrogate pair unchanged.
        type(t, "plain", "hi\uD83D\uDE00");
        type(t, "strict", "hi");
        type(t, "strict", "\uD83D\uDE00");
        // "#" is kept in the strict field, so no-emoji drops only the emoji and not every symbol.
        type(t, "strict", "#");
        assertEquals("hi\uD83D\uDE00", value(t, "plain"));
        assertEquals("hi#", value(t, "strict"));
    }

    @Test
    public void idCardKeypadTypesAndFinishes() throws Exception {
        TinyTestSupport t = page("idcard", "input { width: 200; height: 40; }",
                "document.getElementById('id').addEventListener('keyboardDone', function (id) { log.push('done:' + id); });"
                + "document.getElementById('id').addEventListener('blur', function () { log.push('blur'); });",
                "<input id=\"id\" type=\"idCard\"/>");
        EditText id = field(t, "id");
        // Tapping an idCard field opens the app's own keypad dialog instead of the system
        // keyboard.
        ContainersTest.tap(id, 10, 10);
        android.app.Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad.isShowing());
        // Keys 1, 2, X and 7 are followed by clear, which removes the last character, so "127X" is
        // never stored: the result is "12X".
        for (int key : new int[] {cn.valbetor.tiny.R.id.input_idcard_1, cn.valbetor.tiny.R.id.input_idcard_2,
                cn.valbetor.tiny.R.id.input_idcard_x, cn.valbetor.tiny.R.id.input_idcard_7, cn.valbetor.tiny.R.id.input_idcard_clear}) {
            keypad.findViewById(key).performClick();
        }
        TinyTestSupport.idle();
        assertEquals("12X", value(t, "id"));
        keypad.findViewById(cn.valbetor.tiny.R.id.input_idcard_done).performClick();
        // 300 ms of looper time lets the keypad dialog close.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(!keypad.isShowing());
        // keyboardDone receives the element id, and it is followed by blur as the keypad closes.
        assertEquals("done:id,blur", t.script("log.join(',')"));
    }

    @Test
    public void scriptSetsTheFieldQuietlyAndImeActionsFinish() throws Exception {
        TinyTestSupport t = page("script", "input { width: 200; height: 40; }",
                "var f = document.getElementById('f');"
                + "f.addEventListener('textChange', function (text) { log.push('change:' + text); });"
                + "f.addEventListener('keyboardDone', function () { log.push('done'); });",
                "<input id=\"f\" imeOptions=\"go\"/>");
        // A value set by script goes straight into the EditText.
        t.script("document.getElementById('f').setAttribute('value', 'from script')");
        TinyTestSupport.idle();
        EditText f = field(t, "f");
        assertEquals("from script", f.getText().toString());
        // imeOptions="go" maps to the platform's IME_ACTION_GO.
        assertEquals(android.view.inputmethod.EditorInfo.IME_ACTION_GO, f.getImeOptions());
        // That editor action raises keyboardDone, the only entry in the log.
        f.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        // Setting disable from script turns off the EditText itself.
        t.script("document.getElementById('f').setAttribute('disable', 'true')");
        TinyTestSupport.idle();
        assertTrue(!f.isEnabled());
        // a value set by script raises no textChange
        assertEquals("done", t.script("log.join(',')"));
    }

    @Test
    public void dateLimitsThePickerAndADisabledDateDoesNotOpen() throws Exception {
        TinyTestSupport t = page("dates", "date { width: 200; height: 40; }", "",
                "<date id=\"ranged\" format=\"yyyy-MM-dd\" minDate=\"2024-01-01\" maxDate=\"2024-12-31\"/>"
                + "<date id=\"off\" disable=\"true\"/>");
        // A disabled date opens no picker; Robolectric clears its latest-dialog record between
        // tests, so null means none was shown here.
        t.script("document.getElementById('off').focus()");
        assertEquals(null, ShadowDialog.getLatestDialog());
        t.script("document.getElementById('ranged').focus()");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // minDate and maxDate become the picker's limits as milliseconds, parsed the same way in
        // the default time zone as the test's own SimpleDateFormat.
        assertEquals(format.parse("2024-01-01").getTime(), picker.getDatePicker().getMinDate());
        assertEquals(format.parse("2024-12-31").getTime(), picker.getDatePicker().getMaxDate());
    }

    @Test
    public void textareaGrowsWithItsTextUpToMaxHeight() throws Exception {
        TinyTestSupport t = page("area", "textarea { width: 200; height: 40; max-height: 120; font-size: 16; }", "",
                "<textarea id=\"note\" maxLength=\"60\"/>");
        // typed key by key, as on a keyboard
        for (char c : "one\ntwo\nthree".toCharArray()) type(t, "note", String.valueOf(c));
        // Three frames let the new height reach layout before it is read back through script.
        ContainersTest.frames(t, 3);
        int grown = ((Number) t.script("document.getElementById('note').getHeight()")).intValue();
        // Three lines must make the field taller than its 40 px height but no taller than the
        // max-height of 120.
        assertTrue("height " + grown, grown > 40 && grown <= 120);
        // Six more lines go well beyond what 120 px holds, so the height must stop at the cap.
        for (char c : "\n4\n5\n6\n7\n8\n9".toCharArray()) type(t, "note", String.valueOf(c));
        ContainersTest.frames(t, 3);
        assertEquals(120, ((Number) t.script("document.getElementById('note').getHeight()")).intValue());
        // The text is 25 characters by now; the filter keeps 35 of the 70 inserted, bringing the
        // total to the maxLength of 60.
        type(t, "note", "0123456789012345678901234567890123456789012345678901234567890123456789");
        assertEquals(60, ((String) value(t, "note")).length());
    }
}
