/*
 * Immutable value of one shadow; DrawUtil reads the public fields directly to shrink a box and
 * paint its shadow.
 */
package cn.valbetor.tiny.css.render;

/**
 * A box shadow: blur radius, offsets (already scaled to pixels) and ARGB color.
 */
public class BoxShadow {

	public final float radius;
	public final float dx;
	public final float dy;
	public final int color;

	public BoxShadow(float radius, float dx, float dy, int color) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.color = color;
	}
}
