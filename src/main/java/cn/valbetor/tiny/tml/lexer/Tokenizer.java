/*
 * Splits TML markup into a flat Token list in one forward pass, with position as a cursor that
 * helpers advance through nextChar and step back through unreadChar. tokenize skips blanks and
 * emits line breaks. Otherwise it hands off to readTagStart (which calls readAttrName and
 * readAttrValue for each attribute), to readEndTag, or to readComment, which reads both plain text
 * and comment bodies. The inComment flag is set on "<!--" and cleared on "-->", and it decides
 * whether a '<' ends the current text.
 */
package cn.valbetor.tiny.tml.lexer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 词法分析类2
 * <p/>
 * <MyView>
 * <p/>
 * </MyView>
 * <p/>
 * <MyView attrName="attrValue" />
 */
public class Tokenizer {

    /**
     * Static, so it keeps counting line breaks across every Tokenizer instance.
     */
    public static int lineCount = 1;

    private char[] chars;

    public List<Token> tokens = new ArrayList<Token>();

    private boolean finished = false, inComment = false;

    private long position = 0;

    public Tokenizer(String content) {
        // Entities are decoded before scanning, so a decoded '>' or '"' is then read as markup;
        // "&apos;" becomes a double quote, not a single one.
        chars = content.replaceAll("&amp;", "&").replaceAll("&apos;", "\"").replaceAll("&gt;", ">").toCharArray();
    }

    /**
     * <MyView>
     * </MyView>
     */
    private void readEndTag(long start) throws Exception {
        // Collects characters up to '>' or end of input without trimming, so "</view >" yields
        // TAG_END "view "; the '>' itself is consumed.
        StringBuilder sb = new StringBuilder();
        for (; ; ) {
            char c = nextChar();// 获取下一个字符
            if (Character.MAX_VALUE == c || '>' == c) {
                tokens.add(new Token(Type.TAG_END, sb.toString()));
                return;
            }
            sb.append(c);
        }
    }

    /**
     * Reads one attribute after whitespace in a tag. A name ending at '=' emits ATTR_NAME and then
     * its value; a bare name that reaches '>' or "/>" emits nothing and pushes those characters
     * back for readTagStart.
     */
    private void readAttrName(long start) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (; ; ) {
            char c = nextChar();
            if (Character.MAX_VALUE == c) {
                break; // error
            } else if ('=' == c) {
                // Queued before readAttrValue adds its ATTR_VALUE, so the name always precedes the
                // value.
                Token t = new Token(Type.ATTR_NAME, "");
                tokens.add(t);
                t.setText(sb.toString().trim());
                readAttrValue(start);
                break;
            } else if ('>' == c) {
                unreadChar();// 消费>
                break;
            } else if ('/' == c) {// 如果是空标签<view/>
                c = nextChar();
                if ('>' == c) {// end tag
                    unreadChar(); // 消费/ >
                    unreadChar();
                    break;
                }
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Reads a double-quoted value: spaces before the opening quote are skipped, other characters
     * there are kept, and the next quote ends it. At end of input the partial value is still
     * emitted.
     */
    private void readAttrValue(long start) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean prefix = true;
        for (; ; ) {
            char c = nextChar();
            if (Character.MAX_VALUE == c) {
                break;// error
            } else if (' ' == c && prefix) {
                continue;
            } else if ('"' == c && prefix) {
                prefix = false;
                continue;
            } else if ('"' == c && !prefix) {// 属性处理结束
                break;
            }
            sb.append(c);
        }
        // Only "&nbsp;" and "&lt;" are decoded here; the other entities were decoded in the
        // constructor.
        String v = sb.toString().replaceAll("&nbsp;", " ").replaceAll("&lt;", "<");
        tokens.add(new Token(Type.ATTR_VALUE, v));
    }

    /**
     * Returns Character.MAX_VALUE as the end sentinel outside the array, but still advances
     * position so a following unreadChar stays balanced.
     */
    private char nextChar() throws IOException {
        char c;
        if (position < 0 || position >= chars.length) {
            c = Character.MAX_VALUE;
        } else
            c = chars[(int) position];
        position++;
        return c;
    }

    /**
     * Reads a tag name after '<'. TAG_START is queued with empty text first so attribute tokens
     * follow it, and it is named with the trimmed name at the end. Each whitespace character hands
     * off to readAttrName, so newlines inside a tag do not raise lineCount. "<view/>" also emits
     * TAG_END "view".
     */
    private void readTagStart(long start) throws Exception {
        StringBuilder sb = new StringBuilder();
        Token tag = new Token(Type.TAG_START, "");
        tokens.add(tag);
        for (; ; ) {
            char c = nextChar();
            if (Character.MAX_VALUE == c) {
                break;// error
            } else if ('/' == c) {// 如果是空标签<view/>
                c = nextChar();// >
                if ('>' == c) {// end tag
                    Token t = new Token(Type.TAG_END, sb.toString());
                    tokens.add(t);
                }
                break;
            } else if ('>' == c) {
                break;
            } else if (' ' == c || '\t' == c || '\r' == c || '\n' == c) {// 后面有属性{
                readAttrName(start);
            } else {
                sb.append(c);
            }
        }
        tag.setText(sb.toString().trim());// 为标签起个名字
    }

    /**
     * Reads plain text up to a '<', which is pushed back, or, while inComment, a body up to "-->",
     * which emits RCOMMENT and clears inComment. The dash check ignores inComment, so "-->" also
     * ends plain text. After "<!--" the two dashes are read again here, so "<!-- hi -->" gives
     * text "-- hi ".
     */
    private void readComment(long start) throws Exception {
        StringBuilder sb = new StringBuilder();
        Token t = new Token(Type.TEXT, "");
        tokens.add(t);
        for (; ; ) {
            char c = nextChar();
            if (Character.MAX_VALUE == c) {
                break; // error
            } else if ('<' == c && !inComment) {
                unreadChar();
                break;
            } else if ('-' == c) {
                c = nextChar();
                if ('-' == c) {
                    c = nextChar();
                    if ('>' == c) {
                        tokens.add(new Token(Type.RCOMMENT, "-->"));
                        inComment = false;
                        break;
                    } else {
                        // Not "-->": step back to the second dash so it is rescanned; only the
                        // first dash is appended.
                        unreadChar();
                        unreadChar();
                    }
                } else {
                    unreadChar();
                }
                sb.append('-');
            } else {
                sb.append(c);
            }
        }
        t.setText(sb.toString().replaceAll("&lt;", "<"));
    }

    public List<Token> getTokens() {
        return this.tokens;
    }

    public void rewind(int n) throws Exception {
        if (position - n <= 0) {
            position = 0;
        } else
            position = position - n;
    }

    public void unreadChar() throws Exception {
        rewind(1);
    }

    public void tokenize() throws Exception {
        StringBuilder sb = new StringBuilder();
        StringBuilder character = new StringBuilder();
        while (!finished) {
            char c = nextChar();
            if (!inComment) {
                if (Character.MAX_VALUE == c) {
                    finished = true;
                    break;
                } else if ('\t' == c || ' ' == c) {
                    continue;
                } else if ('\r' == c) {// 换行回车
                    c = nextChar();
                    character = new StringBuilder();
                    character.append(c);
                    if (c != '\n')
                        unreadChar();
                    else
                        character.append(c);
                    tokens.add(new Token(Type.CRLF, character.toString()));
                    lineCount++;
                    continue;
                } else if ('\n' == c) {// 换行回车
                    c = nextChar();
                    character = new StringBuilder();
                    character.append(c);
                    if (c != '\r')
                        unreadChar();
                    else
                        character.append(c);
                    tokens.add(new Token(Type.CRLF, character.toString()));
                    lineCount++;
                    continue;
                } else if ('/' == c) {// 如果是空标签<view/>
                    if ('>' == c) {
                        readEndTag(position);
                        continue;
                    }
                } else if ('<' == c) {
                    c = nextChar();
                    if ('/' == c) {// 标签结束field
                        readEndTag(position);
                        continue;
                    } else if ('!' == c) {
                        c = nextChar();
                        if ('-' == c) {
                            c = nextChar();
                            if ('-' == c) {// 注释开始
                                unreadChar();// -
                                unreadChar();// -
                                tokens.add(new Token(Type.LCOMMENT, "<!--"));
                                inComment = true;
                                continue;
                            } else {
                                unreadChar();// ! c=-
                            }
                        }
                        unreadChar();
                    } else {
                        // Puts back the character after '<' so readTagStart begins on the tag
                        // name.
                        unreadChar();
                        readTagStart(position); // <后面增加消费一个
                        continue;
                    }
                }
            }
            // Reached inside a comment or for any other character, including a '/' outside a tag;
            // it is pushed back and read by readComment.
            unreadChar();
            readComment(position);
        }
    }

}
