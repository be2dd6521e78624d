/*
 * Font defaults plus a scaled size: setFontSize multiplies by TinyContext.ratio, so 12 at ratio 2
 * reads back as 24, while the initial 11 is unscaled.
 */
package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.TinyContext;

public class Font {
	public static final int NONE = -1;
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int ZOOM_IN = 3;
	public static final int ZOOM_OUT = 4;

	public String fontFamily = "宋体";
	public int fontStyle = NORMAL; /* font-style, text-transform */
	public int fontFit = NONE; /* fit */
	private float fontSize = 11;

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize * TinyContext.ratio;
	}
}
