/*
 * Holds one unit of tokenizer output: a fixed integer type code and its text, which Tokenizer may
 * fill in after adding the token to its list.
 */
package cn.valbetor.tiny.frame.c;

public class Token {
	
	public String text;
	/**
	 * 类型：-1 换行，2 注释开始，3 注释结束，4 标签开始，5 标签结束，6 文本，7 属性名，8 属性值
	 */
	public final int type;
	
	public Token(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		String tno = type == 6 ? "TEXT" : "";
		tno = type == 4 ? "TAG_START" : tno;
		tno = type == 5 ? "TAG_END" : tno;
		tno = type == 7 ? "ATT_NAME" : tno;
		tno = type == 8 ? "ATT_VAL" : tno;
		return "[" + tno + "," + text + "]";
	}

}
