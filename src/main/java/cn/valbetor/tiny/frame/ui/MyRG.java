/*
 * A RadioGroup that, once given a LayoutStyle, paints that style's background and shadow after
 * drawing its children, otherwise drawing like a plain RadioGroup.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import cn.valbetor.tiny.frame.draw.DrawUtil;
import cn.valbetor.tiny.frame.style.BoxShadow;
import cn.valbetor.tiny.frame.style.LayoutStyle;

public class MyRG extends RadioGroup{

    LayoutStyle renderState;

    public MyRG(Context context) {
        super(context);
    }

    public MyRG(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the background and shadow below are painted after them on
        // the same canvas.
        super.dispatchDraw(canvas);
        if(renderState != null){
            BoxShadow textStyle = renderState.getTextStyle();
            float[][] matrix = renderState.getMatrix();
            DrawUtil.drawBackground(this, renderState.getBorderSpec(), canvas, matrix, textStyle);
            DrawUtil.drawViewShadow(this, canvas, matrix, textStyle);
            // Clears the canvas draw filter before later drawing on it.
            canvas.setDrawFilter(null);
        }
    }

    /**
     * No invalidate is called here, so a new style shows only on the next redraw.
     */
    public void setRenderState(LayoutStyle renderState) {
        this.renderState = renderState;
    }
}
