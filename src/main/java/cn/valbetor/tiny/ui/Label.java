/*
 * Turns an element's text and computed CSS into a wrapped block of text drawn inside the box.
 * preLayout copies the font, colour, decoration and shadow from the render state into textPaint
 * and drops the cached layout. onMeasure sizes the box from the text wherever neither CSS nor the
 * parent fixes the size. dispatchDraw draws a StaticLayout clipped to the padding box. Both passes
 * get that layout from layoutFor, so a layout built while measuring is reused for drawing when the
 * content width is the same.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.css.render.TextShadow;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * Draws the element's text, its "value" attribute or else its text children, with the CSS font,
 * colour, text shadow, underline and text-align. The text wraps at the content width and is
 * centred vertically. Without a CSS width or height the box takes the size of its text.
 */
public class Label extends Box {

	/**
	 * The one paint for all text styling: preLayout sets it, measureText measures with it and
	 * every StaticLayout is built with it.
	 */
	protected TextPaint textPaint = new TextPaint();

	/**
	 * Cached layout, valid for layoutText at layoutWidth; null forces layoutFor to build a new
	 * one.
	 */
	private StaticLayout textLayout;

	private String layoutText;

	/**
	 * layoutFor clamps widths to 0 or more, so -1 never matches and the first call always builds.
	 */
	private int layoutWidth = -1;

	public Label(Context context, TmlElement element) {
		super(context, element);
		textPaint.setAntiAlias(true);
		setWillNotDraw(false);
	}

	/**
	 * Width of the text in pixels for the paint, rounded up; 0 for null or empty text.
	 */
	public static int measureText(TextPaint paint, String text) {
		if (text == null || text.length() == 0)
			return 0;
		// Rounded up so a box sized from it fits the whole text, e.g. 80.2 becomes 81.
		return (int) Math.ceil(paint.measureText(text));
	}

	/**
	 * The "value" attribute wins even when it is empty. Otherwise the text children are joined
	 * with no separator, so children "a" and "b" give "ab"; other child nodes add nothing.
	 */
	protected String getText() {
		if (element == null)
			return "";
		String value = element.getAttribute("value");
		if (value != null)
			return value;
		StringBuilder sb = new StringBuilder();
		for (Node node : element.getChildNodes()) {
			if (node instanceof TextNode) {
				// Trimming comes before the "&nbsp;" replacement, so an entity at the start or end
				// survives as a space.
				sb.append(((TextNode) node).getRawText().trim().replaceAll("&nbsp;", " "));
			}
		}
		return sb.toString();
	}

	@Override
	public void preLayout() {
		// The base box handles its own setup first; the text styling below is then rebuilt from
		// the current render state on every pass.
		super.preLayout();
		if (element == null)
			return;
		RenderState rs = element.getRenderState();
		Font font = rs.getFont();
		HexColor color = rs.getColor();
		// With no font the paint keeps its previous size and typeface.
		if (font != null) {
			textPaint.setTextSize(font.getFontSize());
			Typeface face = Typeface.DEFAULT;
			// A family not registered in Tiny.fontFaces falls back to Typeface.DEFAULT; fontStyle
			// 1 gives bold, 2 italic and anything else normal.
			if (Tiny.fontFaces.get(font.fontFamily) != null) {
				face = Tiny.fontFaces.get(font.fontFamily);
			}
			if (font.fontStyle == 1) {
				textPaint.setTypeface(Typeface.create(face, Typeface.BOLD));
			} else if (font.fontStyle == 2) {
				textPaint.setTypeface(Typeface.create(face, Typeface.ITALIC));
			} else {
				textPaint.setTypeface(Typeface.create(face, Typeface.NORMAL));
			}
		}
		// Missing colour draws black.
		textPaint.setColor(color != null ? color.getRGB() : HexColor.BLACK.getRGB());
		textPaint.setUnderlineText((rs.getTextDecorationMask() & RenderState.MASK_TEXTDECORATION_UNDERLINE) != 0);
		textPaint.setStrikeThruText((rs.getTextDecorationMask() & RenderState.MASK_TEXTDECORATION_LINE_THROUGH) != 0);
		TextShadow shadow = rs.getTextShadow();
		if (shadow != null) {
			textPaint.setShadowLayer(shadow.getRadius(), shadow.getDx(), shadow.getDy(), shadow.getColor());
		} else {
			// The paint is reused between passes, so a shadow removed from the CSS has to be
			// cleared explicitly.
			textPaint.clearShadowLayer();
		}
		// Styling may have changed, so the next layoutFor must rebuild with the new paint.
		textLayout = null;
	}

	private Layout.Alignment alignment() {
		// ALIGN_OPPOSITE is the right edge for left-to-right text; left and any other value use
		// ALIGN_NORMAL.
		int align = element != null ? element.getRenderState().getTextAlign() : 0;
		if (align == RenderState.TEXT_ALIGN_CENTER)
			return Layout.Alignment.ALIGN_CENTER;
		if (align == RenderState.TEXT_ALIGN_RIGHT)
			return Layout.Alignment.ALIGN_OPPOSITE;
		return Layout.Alignment.ALIGN_NORMAL;
	}

	/**
	 * The layout is rebuilt only when the text or the width changes.
	 */
	private StaticLayout layoutFor(String text, int width) {
		// Padding wider than the box gives a negative content width here; it is clamped so the
		// builder gets 0. text must not be null, since its length is read.
		width = Math.max(width, 0);
		if (textLayout == null || width != layoutWidth || !TextUtils.equals(text, layoutText)) {
			textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
					.setAlignment(alignment())
					.setIncludePad(false)
					.build();
			layoutText = text;
			layoutWidth = width;
		}
		return textLayout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (element == null || getVisibility() == GONE)
			return;
		// Reads the specs Box stored in its fields, not the parameters, because the stored ones
		// may come from CSS.
		int wmode = MeasureSpec.getMode(this.widthMeasureSpec);
		int hmode = MeasureSpec.getMode(this.heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		String text = getText();
		CssLength w = element.getRenderState().getWidth();
		CssLength h = element.getRenderState().getHeight();
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();

		// Width comes from the text only when CSS gives none and the parent does not fix it.
		// Example: text 80 px, padding 10 + 10 gives 100; under AT_MOST 90 it becomes 90.
		if (w == null && wmode != MeasureSpec.EXACTLY) {
			int textWidth = measureText(textPaint, text) + paddingH;
			if (wmode == MeasureSpec.AT_MOST) {
				textWidth = Math.min(textWidth, MeasureSpec.getSize(this.widthMeasureSpec));
			}
			width = textWidth;
		}
		if (h == null && hmode != MeasureSpec.EXACTLY) {
			// Height uses the width just chosen, so the text wraps as it will be drawn. In the
			// example above the content width is 70, the 80 px text breaks onto two lines, and the
			// height is two lines plus padding.
			StaticLayout layout = layoutFor(text, width - paddingH);
			int textHeight = layout.getHeight() + paddingV;
			if (hmode == MeasureSpec.AT_MOST) {
				textHeight = Math.min(textHeight, MeasureSpec.getSize(this.heightMeasureSpec));
			}
			height = textHeight;
		}
		// realWidth and realHeight keep the final size in the fields Box uses.
		realWidth = width;
		realHeight = height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Background and children are drawn first, so the text lies on top of them.
		super.dispatchDraw(canvas);
		if (element == null)
			return;
		String text = getText();
		if (text.length() == 0)
			return;
		// Same content width as in onMeasure, so the cached layout is usually reused here.
		int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		StaticLayout layout = layoutFor(text, contentWidth);
		canvas.save();
		// Clipping keeps wrapped or tall text out of the padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(),
				getMeasuredHeight() - getPaddingBottom());
		// Text shorter than the box is centred vertically; taller text starts at the top.
		float top = getPaddingTop() + Math.max(0, (contentHeight - layout.getHeight()) / 2f);
		canvas.translate(getPaddingLeft(), top);
		layout.draw(canvas);
		canvas.restore();
	}
}
