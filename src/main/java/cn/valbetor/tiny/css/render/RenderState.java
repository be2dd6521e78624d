/*
 * Exposes a style as int codes for display, white-space, alignment, position, float, overflow,
 * text decoration, text transform and visibility, plus value objects such as Background, Border,
 * Font, HexColor, Insets and CssLength. Codes are distinct only within their own group, and every
 * group except the decoration masks starts at 0. setWidth, getBackgroundPosition and release
 * return nothing.
 */
package cn.valbetor.tiny.css.render;

public interface RenderState {
	/**
	 * An int left at Java's default 0 reads as DISPLAY_NONE here, while in the other groups 0
	 * means WS_NORMAL, VALIGN_TOP, POSITION_STATIC, FLOAT_NONE, OVERFLOW_NONE, TEXT_ALIGN_LEFT,
	 * TEXTTRANSFORM_NONE, VISIBILITY_VISIBLE or ALIGN_LEFT.
	 */
	static final public int DISPLAY_NONE = 0;
	static final public int DISPLAY_INLINE = 1;
	static final public int DISPLAY_BLOCK = 2;
	static final public int DISPLAY_LIST_ITEM = 3;
	static final public int DISPLAY_TABLE_ROW = 4;
	static final public int DISPLAY_TABLE_CELL = 5;
	static final public int DISPLAY_TABLE = 6;

	static final public int WS_NORMAL = 0;
	static final public int WS_PRE = 1;
	static final public int WS_NOWRAP = 2;

	static final public int VALIGN_TOP = 0;
	static final public int VALIGN_MIDDLE = 1;
	static final public int VALIGN_BOTTOM = 2;

	static final public int POSITION_STATIC = 0;
	static final public int POSITION_ABSOLUTE = 1;
	static final public int POSITION_RELATIVE = 2;
	static final public int POSITION_FIXED = 3;

	static final public int FLOAT_NONE = 0;
	static final public int FLOAT_LEFT = 1;
	static final public int FLOAT_RIGHT = 2;

	static final public int OVERFLOW_NONE = 0;
	static final public int OVERFLOW_SCROLL = 1;
	static final public int OVERFLOW_AUTO = 2;
	static final public int OVERFLOW_HIDDEN = 3;
	static final public int OVERFLOW_VISIBLE = 4;

	static final public int TEXT_ALIGN_LEFT = 0;
	static final public int TEXT_ALIGN_CENTER = 1;
	static final public int TEXT_ALIGN_RIGHT = 2;

	/**
	 * Powers of two, so decorations combine with OR: underline plus line-through is 1|4 = 5,
	 * tested with (mask & MASK_TEXTDECORATION_LINE_THROUGH) != 0.
	 */
	static final public int MASK_TEXTDECORATION_UNDERLINE = 1;
	static final public int MASK_TEXTDECORATION_OVERLINE = 2;
	static final public int MASK_TEXTDECORATION_LINE_THROUGH = 4;
	static final public int MASK_TEXTDECORATION_BLINK = 8;

	/**
	 * Values are 0, 1, 2 and 4, one bit each, so LOWERCASE is 4 rather than 3.
	 */
	static final public int TEXTTRANSFORM_NONE = 0;
	static final public int TEXTTRANSFORM_CAPITALIZE = 1;
	static final public int TEXTTRANSFORM_UPPERCASE = 2;
	static final public int TEXTTRANSFORM_LOWERCASE = 4;

	static final public int VISIBILITY_VISIBLE = 0;
	static final public int VISIBILITY_HIDDEN = 1;
	static final public int VISIBILITY_COLLAPSE = 2;

	/**
	 * These use the same numbers as TEXT_ALIGN_*, so ALIGN_CENTER == TEXT_ALIGN_CENTER holds.
	 */
	static final public int ALIGN_LEFT = 0;
	static final public int ALIGN_CENTER = 1;
	static final public int ALIGN_RIGHT = 2;

	Background getBackground();

	NinePatchBackground getBackground9();

	int getAlign();

	int getAlignXPercent();

	int getAlignYPercent();

	float getOpacity();

	int getDisplay();

	HexColor getColor();

	/** 获取背景色 */
	HexColor getBackgroundColor();

	// 文字背景色
	HexColor getTextBackgroundColor();

	Border getBorder();

	Insets getMarginInsets();

	HexColor getOverlayColor();

	Insets getPaddingInsets();

	BackgroundFrames getAmBackground();

	String getTextDecoration();

	int getTextDecorationMask();

	int getTextTransform();

	int getVAlign();

	int getVisibility();

	int getWhiteSpace();

	int getFloat();

	int getPosition();

	Font getFont(); /* generate or invoke a font from the information in the render state */

	int getFontBase(); /* calculate the base font from a text line */

	CssLength getExtraHeight(); /* height of added before */

	CssLength getLineHeight();

	int getTextAlign();

	int getTextIndent(int t);

	String getTextIndentText();

	int getOverflowX();

	int getOverflowY();

	int getZIndex();

	CssLength getWidth();

	CssLength getHeight();

	CssLength getTop();

	CssLength getBottom();

	CssLength getLeft();

	CssLength getRight();

	CssLength getMaxHeight();

	CssLength getMinHeight();

	CssLength getMaxWidth();

	HexColor getTipColor();

	void setWidth(String width);

	RenderState getPreviousRenderState();

	BoxShadow getBoxShadow();

	TextShadow getTextShadow();

	boolean isHighlight();

	public String getBackgroundFit();

	/**
	 * It is void and takes a Background, so any result can only come back by changing that object
	 * or other state.
	 */
	void getBackgroundPosition(Background background);

	int getBackgroundXPosition();

	int getBackgroundYPosition();

	Animation2 getAnimation();

	CssTransform getTransform();

	float[][] getBorderRadius();

	Insets getPivot();

	void release();

	Vibration getVibration();

	Audio getAudio();

	CssTransformOrigin getTextGradient();

	Filter getFilter();

	int getBlankWidth();
	
	boolean getNoEmoji();
}
