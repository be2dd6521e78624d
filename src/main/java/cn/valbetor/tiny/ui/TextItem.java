/*
 * Measures and paints one run of a text element. getPaint builds a Paint once from the render
 * state of the run's own node, falling back to the root. getTextBounds and getLayoutBounds read
 * sizes from that cached Paint, so a style change after the first call is not seen by the item.
 * Text places the run through the public paddingLeft, paddingTop and maxLines fields, and
 * handleTouch passes touches on to anchors.
 */
package cn.valbetor.tiny.ui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TextElement;
import cn.valbetor.tiny.tml.dom.impl.TmlAnchor;

/**
 * One run of text inside a text element, or a line-break marker. The run is painted with the CSS
 * of the element that holds it (its font, colour and underline), which inherits from the root
 * text element; Text places the run by paddingLeft, paddingTop and its line index maxLines.
 */
public class TextItem {

	/**
	 * Element whose style paints the run; when it is null the root's style applies.
	 */
	public TextElement node;

	public int paddingLeft;

	public int paddingTop;

	public int maxLines;

	private final String text;

	private final boolean lineBreak;

	private final TextElement root;

	private Paint paint;

	private Rect textBounds;

	public TextItem(TextElement node, String text, boolean lineBreak, TextElement root) {
		this.node = node;
		this.text = text;
		this.lineBreak = lineBreak;
		this.root = root;
	}

	public String getText() {
		return text;
	}

	/**
	 * True for a line-break marker, false for a text run.
	 */
	public boolean isEnabled() {
		return lineBreak;
	}

	public Paint getPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			// node wins over root; with both null the paint keeps the Paint defaults.
			TextElement styled = node != null ? node : root;
			RenderState rs = styled != null ? styled.getRenderState() : null;
			if (rs != null) {
				Font font = rs.getFont();
				if (font != null) {
					paint.setTextSize(font.getFontSize());
					Typeface face = Typeface.DEFAULT;
					// Only a family registered in Tiny.fontFaces is used; any other falls back to
					// the default typeface.
					if (Tiny.fontFaces.get(font.fontFamily) != null) {
						face = Tiny.fontFaces.get(font.fontFamily);
					}
					// fontStyle 1 is bold, 2 is italic, anything else is normal.
					if (font.fontStyle == 1) {
						paint.setTypeface(Typeface.create(face, Typeface.BOLD));
					} else if (font.fontStyle == 2) {
						paint.setTypeface(Typeface.create(face, Typeface.ITALIC));
					} else {
						paint.setTypeface(Typeface.create(face, Typeface.NORMAL));
					}
				}
				HexColor color = rs.getColor();
				paint.setColor(color != null ? color.getRGB() : HexColor.BLACK.getRGB());
				// Underline follows the underline bit of the text-decoration mask.
				paint.setUnderlineText((rs.getTextDecorationMask() & RenderState.MASK_TEXTDECORATION_UNDERLINE) != 0);
			}
		}
		return paint;
	}

	/**
	 * Advance width and line height of the run; empty for a marker or empty text.
	 */
	public Rect getTextBounds() {
		if (textBounds == null) {
			if (text == null || text.length() == 0) {
				textBounds = new Rect();
			} else {
				Paint p = getPaint();
				Paint.FontMetrics fm = p.getFontMetrics();
				// Width is the advance rounded up, and height is the ascent-to-descent span
				// rounded up. With ascent -11.2 and descent 2.9, the height is ceil(14.1) = 15.
				textBounds = new Rect(0, 0, (int) Math.ceil(p.measureText(text)),
						(int) Math.ceil(fm.descent - fm.ascent));
			}
		}
		return textBounds;
	}

	/**
	 * Bounds of the run around its baseline at the origin, as a new Rect the caller may move.
	 */
	public Rect getLayoutBounds() {
		Rect bounds = getTextBounds();
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		// The top is floor(ascent), which is negative above the baseline; ascent -11.2 and descent
		// 2.9 give a rect from -12 to 3.
		return new Rect(0, (int) Math.floor(fm.ascent), bounds.width(), (int) Math.ceil(fm.descent));
	}

	/**
	 * A touch released on the run of an anchor clicks the anchor.
	 */
	public void handleTouch(MotionEvent event) {
		// Only anchor runs react; other runs ignore touches.
		if (node instanceof TmlAnchor) {
			node.onclick(event);
		}
	}
}
