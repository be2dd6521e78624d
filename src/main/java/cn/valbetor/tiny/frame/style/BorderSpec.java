/*
 * Per-side border widths and colors plus corner radii; widths start at -1, colors at transparent
 * and radii at zero.
 */
package cn.valbetor.tiny.frame.style;

public class BorderSpec {

	public int left = -1;
	public int top  = -1;
	public int right = -1;
	public int bottom = -1;
	
	public TinyColor leftColor = TinyColor.TRANSPARENT;
	public TinyColor topColor = TinyColor.TRANSPARENT;
	public TinyColor rightColor = TinyColor.TRANSPARENT;
	public TinyColor bottomColor = TinyColor.TRANSPARENT;
	
	public Insets2 radius = new Insets2(0,0,0,0);
	
}
