/*
 * Draws an inline drawable centred vertically in its line of text. getSize runs during text
 * measuring: it reports the drawable's width and font metrics that give the line room for the
 * drawable. draw then centres the drawable between the top and bottom it is handed.
 */
package cn.valbetor.tiny.ui.widget.impl.datatable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredDrawableSpan extends ImageSpan {

    public CenteredDrawableSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int height = bottom - top;
        // The bounds' bottom is used as the height, which matches the real height only when the
        // bounds start at 0.
        int drawableHeight = b.getBounds().bottom;
        int transY = (height - drawableHeight) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Example: a drawable 40 high and a font 20 high give top 15 and bottom 25, so ascent
            // -25 and descent 15 span exactly 40.
            int top = drHeight/2 - fontHeight/4;
            int bottom = drHeight/2 + fontHeight/4;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;

        }
        // The span's width is the right edge of the drawable's bounds.
        return rect.right;
    }
}
