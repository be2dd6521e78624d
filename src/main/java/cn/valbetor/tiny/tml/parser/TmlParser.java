/*
 * Walks a Token list once and reports each token to a ParseHandler, pairing each ATTR_NAME with
 * the ATTR_VALUE that follows it; CRLF tokens match no case and are ignored.
 */
package cn.valbetor.tiny.tml.parser;

import cn.valbetor.tiny.tml.lexer.Token;
import cn.valbetor.tiny.tml.lexer.Type;

import java.util.List;

public class TmlParser {

    private List<Token> tokens;

    /**
     * Never reset, so a second parse call reports only document start and end.
     */
    private int index = 0;

    private ParseHandler parseHandler;

    public TmlParser(List<Token> tokens, ParseHandler parseHandler) {
        this.tokens =tokens;
        this.parseHandler =parseHandler;
    }


    private Token nextToken() {
        if (index >= tokens.size()) return null;
        return tokens.get(index ++) ;
    }

    public void parse() {
        parseHandler.onDocumentStart();
        // name holds a pending attribute name across tokens until a value or the tag's end
        // consumes it.
        String name = null, value;
        for (;;) {
            Token token = nextToken();
            if (token == null) break;
            switch (token.type) {
                case Type.TEXT:
                    parseHandler.onText(token.text);
                    break;
                case Type.TAG_START:
                    // Attributes reported after this belong to the tag, because Tokenizer queues
                    // TAG_START before its attribute tokens.
                    parseHandler.onTagStart(token.text);
                    break;
                // A value with no preceding name is reported with a null name.
                case Type.ATTR_VALUE:
                    value = token.text;
                    parseHandler.onAttribute(name, value);
                    //建立解析表树元素
                    name = null;
                    break;
                case Type.ATTR_NAME:
                    //SET NAME
                    name = token.text;
                    break;
                case Type.TAG_END:
                    //如果上个token 是ATTR_NAME,说明没有ATTR_VALUE
                    if (name != null) {
                        parseHandler.onAttribute(name, null);
                        name = null;
                    }
                    parseHandler.onTagEnd(token.text);
                    break;
                case Type.LCOMMENT:
                    parseHandler.onCommentStart();
                    break;
                case Type.RCOMMENT:
                    parseHandler.onCommentEnd();
                    break;
            }
        }
        parseHandler.onDocumentEnd();
    }
}
