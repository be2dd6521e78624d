/*
 * One lexer token: a fixed kind code from Type plus text that may be set after the token is
 * already in the list.
 */
package cn.valbetor.tiny.tml.lexer;

public class Token {
    public final int type;

    public String text;

    public Token(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * CRLF and the comment-marker kinds get no label and print with an empty name.
     */
    public String toString() {
        String tmp = "";
        tmp = type == Type.TEXT ? "TEXT" : tmp;
        tmp = type == Type.TAG_START ? "TAG_START" : tmp;
        tmp = type == Type.TAG_END ? "TAG_END" : tmp;
        tmp = type == Type.ATTR_NAME ? "ATT_NAME" : tmp;
        tmp = type == Type.ATTR_VALUE ? "ATT_VAL" : tmp;
        return "[" + tmp + "," + text + "]";
    }
}
