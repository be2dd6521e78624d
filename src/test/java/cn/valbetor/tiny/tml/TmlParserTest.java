/*
 * Checks the parser's event stream on plain Java, without Android. The Tokenizer must run tokenize
 * before its tokens are handed to TmlParser. Each ParseHandler callback appends a short marker to
 * a list whose toString is then compared: a tag start appears as "<name", an end as "/name", an
 * attribute as name=value, and text in single quotes.
 */
package cn.valbetor.tiny.tml;

import static org.junit.Assert.assertEquals;

import cn.valbetor.tiny.tml.lexer.Tokenizer;
import cn.valbetor.tiny.tml.parser.ParseHandler;
import cn.valbetor.tiny.tml.parser.TmlParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TmlParserTest {

    private static List<String> parse(String tml) throws Exception {
        Tokenizer tokenizer = new Tokenizer(tml);
        tokenizer.tokenize();
        final List<String> events = new ArrayList<>();
        new TmlParser(tokenizer.getTokens(), new ParseHandler() {
            public void onDocumentStart() { events.add("start"); }
            public void onDocumentEnd() { events.add("end"); }
            public void onTagStart(String tagName) { events.add("<" + tagName); }
            // End tag names are trimmed, so a name with surrounding whitespace still prints the
            // same as its start.
            public void onTagEnd(String tagName) { events.add("/" + tagName.trim()); }
            public void onAttribute(String name, String value) { events.add(name + "=" + value); }
            public void onText(String text) { events.add("'" + text + "'"); }
            public void onCommentStart() { events.add("<!--"); }
            public void onCommentEnd() { events.add("-->"); }
        }).parse();
        return events;
    }

    @Test
    public void tagsAttributesAndTextArriveInDocumentOrder() throws Exception {
        // A self-closing br gives a start and an end event back to back, and attribute values keep
        // their inner spaces.
        assertEquals("[start, <div, id=a, class=x y, 'hi', <br, /br, /div, end]",
                parse("<div id=\"a\" class=\"x y\">hi<br/></div>").toString());
    }

    @Test
    public void entitiesAreDecodedAndCommentsMarked() throws Exception {
        // Entities are decoded in both attribute values and text; the comment body arrives as text
        // between the markers and keeps two leading dashes, giving '--hi'.
        assertEquals("[start, <p, title=a>b, '1 & 2', <!--, '--hi', -->, /p, end]",
                parse("<p title=\"a&gt;b\">1 &amp; 2<!--hi--></p>").toString());
    }
}
