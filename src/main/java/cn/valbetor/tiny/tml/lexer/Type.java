/*
 * Integer kind codes stored in Token.type, emitted by Tokenizer and switched on by TmlParser; CRLF
 * alone is negative.
 */
package cn.valbetor.tiny.tml.lexer;

public class Type {
    public static final int CRLF = -1;

    public static final int LCOMMENT = 2;
    public static final int RCOMMENT = 3;

    public static final int TAG_START = 4;
    public static final int TAG_END = 5;

    public static final int TEXT = 6;

    public static final int ATTR_NAME = 7;
    public static final int ATTR_VALUE = 8;
    public int value = CRLF;

}
