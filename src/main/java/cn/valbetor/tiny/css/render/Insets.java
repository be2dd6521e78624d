/*
 * Holds four side values in pixels or percentages. When a setter runs, the side's type decides
 * whether the number is multiplied by TinyContext.ratio. The result is stored and the getters
 * return it unchanged, so changing a type later does not rescale a stored value.
 */
package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.TinyContext;

/**
 * Four side values (margin, padding, border widths, pivot). A side of type PERCENT keeps its
 * number as a percentage of the parent; any other value is scaled by TinyContext.ratio when set,
 * so the type must be set before the value.
 */
public class Insets {

	/**
	 * The only type code this class acts on; every other type is treated as a length.
	 */
	public static final int PERCENT = 3;

	private float top;
	private float left;
	private float right;
	private float bottom;

	private int topType;
	private int leftType;
	private int rightType;
	private int bottomType;

	public Insets() {
	}

	/**
	 * Scales all four sides, because every type is still 0 here; the argument order is top, left,
	 * bottom, right.
	 */
	public Insets(float top, float left, float bottom, float right) {
		this.top = top * TinyContext.ratio;
		this.left = left * TinyContext.ratio;
		this.bottom = bottom * TinyContext.ratio;
		this.right = right * TinyContext.ratio;
	}

	private static float scale(float value, int type) {
		// Example: with ratio 1.5, a length of 10 becomes 15, while a PERCENT side keeps 10.
		return type == PERCENT ? value : value * TinyContext.ratio;
	}

	public float getTop() {
		return top;
	}

	/**
	 * The Float is unboxed, so the argument must not be null.
	 */
	public void setTop(Float top) {
		this.top = scale(top, topType);
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(Float left) {
		this.left = scale(left, leftType);
	}

	public float getRight() {
		return right;
	}

	public void setRight(Float right) {
		this.right = scale(right, rightType);
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(Float bottom) {
		this.bottom = scale(bottom, bottomType);
	}

	public int getTopType() {
		return topType;
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public int getLeftType() {
		return leftType;
	}

	public void setLeftType(int leftType) {
		this.leftType = leftType;
	}

	public int getRightType() {
		return rightType;
	}

	public void setRightType(int rightType) {
		this.rightType = rightType;
	}

	public int getBottomType() {
		return bottomType;
	}

	public void setBottomType(int bottomType) {
		this.bottomType = bottomType;
	}
}
