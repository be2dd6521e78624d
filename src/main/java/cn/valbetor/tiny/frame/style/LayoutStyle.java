/*
 * Declares the getters a layout style provides: padding, margin and border insets, widths, heights
 * and positions as Length, colors, image and background data, a border spec, a float matrix, and
 * int codes for display mode, overflow, alignment, visibility and float.
 */
package cn.valbetor.tiny.frame.style;

public interface LayoutStyle {

	public abstract Insets2 getPadding();

	public abstract int getDisplayMode();

	public abstract float getLineHeight();

	public abstract Length getWidth();

	public abstract Length getHeight();

	public abstract Length getMinWidth();

	public abstract Length getMinHeight();

	public abstract int getOverflow();

	public abstract TinyColor getColor();

	public abstract TinyColor getBorderColor();

	public abstract ImageResource getImages();

	public abstract BackgroundLayer getBackground();

	public abstract ImageSource getImageSource();

	public abstract Length getLeft();

	public abstract Length getTop();

	public abstract Insets2 getMargin();

	public abstract Insets2 getBorderInsets();

	public abstract BorderSpec getBorderSpec();

	public abstract float[][] getMatrix();

	public abstract BoxShadow getTextStyle();

	public abstract int getAlign();

	public abstract int getVisibility();

	public abstract int getFloat();

}
