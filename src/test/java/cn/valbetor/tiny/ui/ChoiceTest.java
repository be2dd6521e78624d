package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valbetor.tiny.TinyTestSupport;

/** U5: select, switch, checkbox and radio. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest {

    static Object values(TinyTestSupport t, String... ids) {
        StringBuilder js = new StringBuilder("[");
        for (String id : ids) js.append("document.getElementById('").append(id).append("').attributeForName('value'),");
        return t.script(js.append("].join(',')").toString());
    }

    @Test
    public void tapsPickAndToggleValues() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u5/u5.js", "var log = [];"
                + "['sw', 'cb', 'r1', 'r2'].forEach(function (id) { document.getElementById(id).addEventListener('change',"
                + "  function (v) { log.push(id + '=' + v); }); });"
                + "document.getElementById('sel').addEventListener('blur', function () { log.push('sel-blur'); });");
        t.write("u5/u5.css", "#sel { width: 200; height: 40; } .box { width: 30; height: 30; color: #000000; }");
        t.load("u5/index.tml", "<tml><head><style href=\"u5.css\"/><script src=\"u5.js\"/></head><body>"
                + "<select id=\"sel\" tip=\"Pick one\"><option value=\"a\" onclick=\"log.push('alpha')\">Alpha</option>"
                + "<option value=\"b\" onclick=\"log.push('beta')\">Beta</option></select>"
                + "<switch id=\"sw\" value=\"0\"/>"
                + "<checkbox id=\"cb\" class=\"box\" value=\"0\"/>"
                + "<radio id=\"r1\" class=\"box\" name=\"size\" value=\"1\"/><radio id=\"r2\" class=\"box\" name=\"size\" value=\"0\"/>"
                + "</body></tml>");
        t.script("log = []");

        // select: a tap shows the options in a dialog; a pick stores its value and runs its onclick
        ContainersTest.tap(ContainersTest.box(t, "sel"), 20, 20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = Shadows.shadowOf(dialog);
        assertEquals("Pick one", shadow.getTitle().toString());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadow.clickOnItem(1);
        TinyTestSupport.idle();

        // the switch takes taps once its thumb animation has settled
        ContainersTest.frames(t, 15);
        ContainersTest.tap(ContainersTest.box(t, "sw"), 10, 10);
        ContainersTest.tap(ContainersTest.box(t, "cb"), 10, 10);
        ContainersTest.tap(ContainersTest.box(t, "r2"), 10, 10);
        assertEquals("b,1,1,0,1", values(t, "sel", "sw", "cb", "r1", "r2"));
        assertEquals("beta,sel-blur,sw=1,cb=1,r1=0,r2=1", t.script("log.join(',')"));
    }
}
