/*
 * Replays a token list in order as handler callbacks between startDocument and endDocument, with
 * index as the read cursor. An attribute name is held in attName until its value token arrives.
 */
package cn.valbetor.tiny.frame.d;

import cn.valbetor.tiny.frame.c.Token;
import java.util.List;

/**
 * Token派发器将解析好的Token派发出去，供被桥接的Handler&lt;SAX&gt;处理
 */
public class TokenDispatcher {

	private int index = 0;
	
	private List<Token> tokens;
	
	private TokenHandler handler;
	
	public TokenDispatcher(List<Token> tokens, TokenHandler handler) {
		this.tokens = tokens;
		this.handler = handler;
	}

	private Token nextToken() {
		if(index >= tokens.size()){
			return null;
		}else{
			return tokens.get(index++);
		}
	}
	
	public void dispatch() {
		String attName = null;
		String attVal = null;
		Token t = null;
		
		handler.startDocument();
		while (null != (t = nextToken())) {
			// Types with no case, such as -1 line breaks, produce no callback.
			switch (t.type) {
			case 2: //注释开始
				handler.startComment();
				break;
			case 3: //注释结束
				handler.endComment();
				break;
			case 6: //注释文本，注释中全部为COMMENT_TEXT
				handler.text(t.text);
				break;

			case 4: //XML开始标签
				// Start tag names are trimmed; end tag names are passed as read.
				handler.startTag(t.text.trim());
				break;
			case 7: //XML开始标签的属性名
				attName = t.text;
				break;
			case 8: //XML开始标签的属性值
				attVal = t.text;
				handler.attribute(attName, attVal);
				attName = null; attVal = null;
				break;

				
			case 5: //XML结束标签
				if (null != attName) { //如果最后一个属性是空的，要通知一下，以便处理此属性
					handler.attribute(attName, null);
					attName = null;
				}
				handler.endTag(t.text);
				break;
			}
		}
		handler.endDocument();
	}

}
