/*
 * Tests build ActionSheet, MutiMenu and MutiPicker objects from page script, find the dialog or
 * popup each one shows through Robolectric shadows or reflection, and act on its views the way a
 * user would. After a tap the tests check what the script callbacks wrote into the page's `out`
 * object. The page built in setUp has two sized text elements in a span row, which the menu tests
 * use as anchors. The pickers helper collects the NumberPicker columns that the list and link
 * pickers put into their dialogs.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.MenuPopup;
import cn.valbetor.tiny.TinyTestSupport;

/** ActionSheet, MutiMenu and MutiPicker. */
@RunWith(RobolectricTestRunner.class)
public class PickerMenuSheetTest {

    /**
     * Harness built fresh for each test.
     */
    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        t.write("page/index.js", "var out = {};");
        // Sizes for the two texts in the span row: "label" 60x40 comes first at the row's left
        // edge and "filter" 120x40 follows it.
        t.write("page/index.css", "#label { width: 60; height: 40; } #filter { width: 120; height: 40; } #paging { height: 300; }");
        t.load("page/index.tml", "<tml><head><style href=\"index.css\"/><script src=\"index.js\"/></head>"
                + "<body><span><text id=\"label\">Show</text><text id=\"filter\">Filter</text></span><div id=\"paging\"/></body></tml>");
    }

    /**
     * Looks only at the direct children of the group, in child order, so the list index is the
     * column index; NumberPickers nested deeper are not found.
     */
    private static List<NumberPicker> pickers(ViewGroup group) {
        List<NumberPicker> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                found.add((NumberPicker) child);
            }
        }
        return found;
    }

    @Test
    public void showsAnActionSheetAndReportsTheTappedButton() {
        t.script("var sheet = new ActionSheet(); sheet.options = {buttons: ['Camera', 'Album', 'Cancel']};"
                + "sheet.click = function(i) { out.sheet = i; }; sheet.show();");
        // The sheet is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The buttons sit in the first child of the dialog's content frame, one TextView per entry
        // in the given order.
        LinearLayout buttons = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, buttons.getChildCount());
        assertEquals("Album", ((TextView) buttons.getChildAt(1)).getText().toString());
        // Tapping "Album" closes the dialog at once, but the click callback has not run yet.
        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        // the callback follows the tap after a short delay
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Only after the looper advances 200 ms does the callback receive the tapped index, 1.
        assertEquals(1, t.script("out.sheet"));
    }

    @Test
    public void dropsAMenuUnderTheElementWithTheSelectedItemMarked() throws Exception {
        // Index 1 is selected before show, so "Paid" is the item that should be marked.
        t.script("var menu = new MutiMenu(); menu.data = ['All', 'Paid', 'Unpaid'];"
                + "menu.options = {element: document.getElementById('filter'), height: 30, selected: {color: '#FF0000'}};"
                + "menu.click = function(i) { out.menu = i; }; menu.setSelectIndex(1); menu.show();");
        // The popup is read from a static field of MenuPopup (hence get(null)), so the test
        // reaches the window shown most recently.
        java.lang.reflect.Field field = MenuPopup.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(null);
        assertTrue(popup.isShowing());
        LinearLayout items = (LinearLayout) popup.getContentView();
        assertEquals("All", ((TextView) items.getChildAt(0)).getText().toString());
        // The selected item gets two spaces and a √ (U+221A) appended and the selected color;
        // '#FF0000' becomes opaque 0xFFFF0000.
        assertEquals("Paid  \u221A", ((TextView) items.getChildAt(1)).getText().toString());
        assertEquals(0xFFFF0000, ((TextView) items.getChildAt(1)).getCurrentTextColor());
        items.getChildAt(2).performClick();
        assertEquals(2, t.script("out.menu"));
        t.script("menu.close()");
        assertFalse(popup.isShowing());

        // no index: nothing is marked
        t.script("menu.setSelectIndex(null); menu.show();");
        // The field is read again because show may have put a new window there; with a null index
        // the item text stays plain.
        items = (LinearLayout) ((PopupWindow) field.get(null)).getContentView();
        assertEquals("Paid", ((TextView) items.getChildAt(1)).getText().toString());
        t.script("menu.close()");

        // an element at the left edge of its row gets its menu too
        t.script("menu.options = {element: document.getElementById('label'), height: 30}; menu.show();");
        // "label" is the first child of its span, at its left edge; the menu must still show under
        // it.
        assertTrue(((PopupWindow) field.get(null)).isShowing());
        t.script("menu.close()");
    }

    @Test
    public void picksValuesFromIndependentColumns() {
        // In the 'list' type each data entry is a separate column built from its data array; label
        // is optional, since the second entry has none.
        t.script("var picker = new MutiPicker(); picker.type = 'list';"
                + "picker.data = [{data: ['08', '09', '10'], label: 'h'}, {data: ['00', '30']}];"
                + "picker.select = function(v) { out.picked = v.join(':'); }; picker.show();");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> columns = pickers((ViewGroup) shadowOf(dialog).getView());
        assertEquals(2, columns.size());
        // Values 2 and 1 pick '10' and '30'; the positive button passes the chosen strings as an
        // array, which the callback joins into "10:30".
        columns.get(0).setValue(2);
        columns.get(1).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TinyTestSupport.idle();
        assertEquals("10:30", t.script("out.picked"));
    }

    @Test
    public void picksADateInTheFormatAsked() {
        // In the 'datetime' type the result is formatted with options.format.
        t.script("var picker = new MutiPicker(); picker.type = 'datetime'; picker.options = {format: 'yyyy-MM-dd'};"
                + "picker.select = function(v) { out.date = v; }; picker.show();");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View content = shadowOf(dialog).getView();
        // a date-only format hides the time picker
        assertEquals(View.GONE, content.findViewById(cn.valbetor.tiny.R.id.timePicker).getVisibility());
        ((DatePicker) content.findViewById(cn.valbetor.tiny.R.id.datePicker)).updateDate(2030, 4, 1);
        // DatePicker months count from 0, so month 4 is May and the date comes out as
        // "2030-05-01".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TinyTestSupport.idle();
        assertEquals("2030-05-01", t.script("out.date"));
    }

    @Test
    public void cascadesLinkedColumns() {
        // In the 'link' type the second column lists the children of the entry selected in the
        // first; at first that is HCM, so the second column shows Q1 and Q3.
        t.script("var picker = new MutiPicker(); picker.type = 'link';"
                + "picker.data = [{name: 'HCM', value: '79', children: [{name: 'Q1', value: '760'}, {name: 'Q3', value: '770'}]},"
                + "               {name: 'HN', value: '01', children: [{name: 'Ba Dinh', value: '001'}]}];"
                + "picker.select = function(v) { out.link = v[0].value + '/' + v[1].value; }; picker.show();");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> columns = pickers((ViewGroup) shadowOf(dialog).getView());
        assertEquals("Q3", columns.get(1).getDisplayedValues()[1]);
        // the user turns the first column to HN: the second one follows
        columns.get(0).setValue(1);
        // NumberPicker.setValue does not call the value-change listener, so the test calls it
        // directly, as a user turning the column would.
        shadowOf(columns.get(0)).getOnValueChangeListener().onValueChange(columns.get(0), 0, 1);
        // HN has one child, so the second column's maximum value drops to 0 and it shows "Ba
        // Dinh".
        assertEquals(0, columns.get(1).getMaxValue());
        assertEquals("Ba Dinh", columns.get(1).getDisplayedValues()[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TinyTestSupport.idle();
        // The callback gets the chosen entry objects, and reads their value fields.
        assertEquals("01/001", t.script("out.link"));
    }
}
