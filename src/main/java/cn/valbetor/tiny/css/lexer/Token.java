/*
 * Pairs a Type code with its text; toString names only SELECTOR, COMMENT, NAME and VALUE, so a
 * BLOCK_START token prints "[,{]" and a selector prints "[SELECTOR,#a]".
 */
package cn.valbetor.tiny.css.lexer;

public class Token {
	public final int type;
	public int value = -1;
	public String text;

	/** type of token **/
	public Token(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		String str = "[";
		switch (type) {
		case Type.SELECTOR:
			str += "SELECTOR";
			break;
		case Type.COMMENT:
			str += "COMMENT";
			break;
		case Type.DECLAR_NAME:
			str += "NAME";
			break;
		case Type.DECLAR_VALUE:
			str += "VALUE";
			break;
		case Type.GROUP:	// e.g. #id1,.cls2{}
		default:
			str += "";
		}

		str += "," + text + "]";

		return str;
	}
}
