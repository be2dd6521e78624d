/*
 * Callbacks TmlParser drives; document start and end bracket all other events, and attribute
 * values may be null.
 */
package cn.valbetor.tiny.tml.parser;

public interface ParseHandler {

    public void onDocumentStart();

    public void onDocumentEnd();

    public void onTagStart(String tagName);

    public void onTagEnd(String tagName);

    public void onAttribute(String name, String value);

    public void onText(String text);

    public void onCommentStart();

    public void onCommentEnd();
}
