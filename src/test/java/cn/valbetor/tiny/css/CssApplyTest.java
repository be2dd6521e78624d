/*
 * Each test writes one style sheet, loads the fixed PAGE and reads the result three ways: getStyle
 * from script, the element's CSS properties, and its RenderState and measured size. load() defines
 * box, other and label as globals in the page script so assertions can address the elements from
 * script. Rule order, selector kind, pseudo state, inline styles and unreadable values are checked
 * against these same three elements.
 */
package cn.valbetor.tiny.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Style sheets are parsed, applied by id, class, tag, pseudo state and descendant, and read as a render state. */
@RunWith(RobolectricTestRunner.class)
public class CssApplyTest {

    /**
     * box and other share the class wide so id and class rules can be told apart; label sits
     * inside box for the descendant rule and the inherited colour.
     */
    private static final String PAGE = "<tml><head><style href=\"index.css\"/><script src=\"index.js\"/></head><body>"
            + "<div id=\"box\" class=\"wide\"><text id=\"label\">x</text></div><div id=\"other\" class=\"wide\"/></body></tml>";

    private TinyTestSupport load(String css) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.css", css);
        t.write("page/index.js", "var box = document.getElementById('box'), other = document.getElementById('other'),"
                + " label = document.getElementById('label');");
        t.load("page/index.tml", PAGE);
        return t;
    }

    private static TmlElement element(TinyTestSupport t, String id) {
        TmlDocument doc = t.tiny.getTinyContext().getCurDocument();
        return (TmlElement) doc.getElementById(id);
    }

    @Test
    public void appliesRulesByIdClassTagPseudoAndDescendant() throws Exception {
        TinyTestSupport t = load("/* sizes */ div { height: 50; }\n.wide { width: 300; }\n"
                + "#box { width: 200; color: #ff0000; margin: 4 8; }\n#box:focus { width: 250; }\nbody text { font-size: 20; }");
        assertEquals(200, ((Number) t.script("box.getStyle('width')")).intValue());   // id before class
        assertEquals(300, ((Number) t.script("other.getStyle('width')")).intValue()); // class
        assertEquals(50, ((Number) t.script("other.getStyle('height')")).intValue()); // tag
        assertEquals(20, ((Number) t.script("label.getStyle('font-size')")).intValue()); // descendant
        // The measured width is the CSS width times TinyContext.ratio, allowed one pixel off for
        // rounding.
        assertEquals(200 * TinyContext.ratio, element(t, "box").getRenderable().getMeasuredWidth(), 1);

        RenderState state = element(t, "box").getRenderState();
        // getRGB carries alpha too; masking with 0xffffff compares only red, green and blue.
        assertEquals(0xff0000, state.getColor().getRGB() & 0xffffff);
        // "margin: 4 8" gives top 4 and left 8, read unscaled.
        assertEquals(4f, state.getMarginInsets().getTop(), 0);
        assertEquals(8f, state.getMarginInsets().getLeft(), 0);
        // the text has no colour of its own and takes its parent's
        assertEquals(0xff0000, element(t, "label").getRenderState().getColor().getRGB() & 0xffffff);

        TmlElement box = element(t, "box");
        // onfocus applies the #box:focus rule and onblur puts back the plain #box width.
        box.onfocus();
        assertEquals("250", box.getCSSProperties().getWidth());
        box.onblur();
        assertEquals("200", box.getCSSProperties().getWidth());
    }

    @Test
    public void laterRulesAndInlineStylesWin() throws Exception {
        TinyTestSupport t = load(".wide { width: 300; }\n.wide { width: 310; }\ndiv { width: 90; }");
        // Of the two equal class rules the later one wins (310), and the class still beats the tag
        // rule's 90 even though the tag rule comes last.
        assertEquals(310, ((Number) t.script("other.getStyle('width')")).intValue());
        t.script("box.setStyle('width', 120)");
        // applying the sheets again keeps the style a script set
        t.tiny.getTinyContext().getCurDocument().applyStyleSheet();
        assertEquals("120", element(t, "box").getCSSProperties().getWidth());
        assertEquals("310", element(t, "other").getCSSProperties().getWidth());
    }

    @Test
    public void aChildOrGroupedRuleAndAnOpenCommentDoNotLoseTheOtherRules() throws Exception {
        TinyTestSupport t = load(".wide { width: 300; }\n#box > text, #other { height: 30; }\n#label { font-size: 20; }\n/* open");
        // The child selector, the grouped rule and the unclosed comment must not drop the rules
        // around them.
        assertEquals(300, ((Number) t.script("box.getStyle('width')")).intValue());
        assertEquals(20, ((Number) t.script("label.getStyle('font-size')")).intValue());
    }

    @Test
    public void aColourThatCannotBeReadLeavesTheTextUncoloured() throws Exception {
        TinyTestSupport t = load("#label { color: #zz; }");
        // #zz cannot be read, so no colour is set, the error shows as a toast naming
        // NumberFormatException, and the page still renders as one child.
        assertNull(element(t, "label").getRenderState().getColor());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NumberFormatException"));
        assertEquals(1, t.root.getChildCount());
    }
}
