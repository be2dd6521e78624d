/*
 * Per-side border styles and colours plus insets; a fresh Border draws nothing, since every side
 * starts at NONE with a transparent colour and all insets are zero.
 */
package cn.valbetor.tiny.css.render;

public class Border {
	public static final int NONE = -1;
	public static final int SOLID = 0;
	public static final int DOTTED = 1;
	public static final int DASHED = 2;

	public int topStyle = NONE;
	public int leftStyle = NONE;
	public int bottomStyle = NONE;
	public int rightStyle = NONE;
	public HexColor topColor = HexColor.TRANSPARENT;
	public HexColor leftColor = HexColor.TRANSPARENT;
	public HexColor bottomColor = HexColor.TRANSPARENT;
	public HexColor rightColor = HexColor.TRANSPARENT;
	public Insets insets = new Insets(0.0F, 0.0F, 0.0F, 0.0F);

}
