/*
 * Carries one token from CssTokenizer: a fixed numeric kind, its text, and a line field that
 * starts at -1.
 */
package cn.valbetor.tiny.frame.css;

public class CssToken {

	public int line = -1;

	/**
	 * -1 换行, 2 注释, 3 属性名, 4 属性值, 5 "{", 6 "}", 7 选择器, 8 ";",
	 * 100 ",", 101 后代空格, 102 ">", 103 "+", 104 ":"
	 */
	public final int type;

	public String text;

	public CssToken(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		// Only the selector, comment, name and value kinds get a label; every other kind prints as
		// "[,text]".
		String word;
		switch (type) {
		case 7:
			word = "SELECTOR";
			break;
		case 2:
			word = "COMMENT";
			break;
		case 3:
			word = "NAME";
			break;
		case 4:
			word = "VALUE";
			break;
		default:
			word = "";
			break;
		}
		return "["+word+","+text+"]";
	}
}
