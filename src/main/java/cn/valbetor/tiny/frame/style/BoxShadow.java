/*
 * Gives the frame style package its own box shadow type; all of its state and drawing come from
 * the css render base class.
 */
package cn.valbetor.tiny.frame.style;

/**
 * The frame's box shadow: the same blur radius, offsets and colour as the classic one.
 */
public class BoxShadow extends cn.valbetor.tiny.css.render.BoxShadow {

	public BoxShadow(float radius, float dx, float dy, int color) {
		super(radius, dx, dy, color);
	}
}
