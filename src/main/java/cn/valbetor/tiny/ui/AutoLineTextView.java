/*
 * Caps a text view's line count to what fits in its measured height, computed on first draw and
 * again after setCalculatedLines(false).
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class AutoLineTextView extends TextView {
    private boolean linesCalculated = false;

    public AutoLineTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!linesCalculated) {
            // Rounds up, so a 100 px height with 30 px lines gives 4, keeping a partly visible
            // last line.
            int lineCount = (int) Math.ceil((float) getMeasuredHeight() / (float) getLineHeight());
            setMaxLines(lineCount);
            linesCalculated = true;
        }
        super.onDraw(canvas);
    }

    /**
     * 设置最大行数是否已计算，并重置最大行数
     */
    public void setCalculatedLines(boolean calculated) {
        linesCalculated = calculated;
        setMaxLines(Integer.MAX_VALUE);
    }
}
