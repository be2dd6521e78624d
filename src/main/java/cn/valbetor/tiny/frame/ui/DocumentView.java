/*
 * Hosts the view tree of one FrameDocument, timing the work. attachDocument links the document and
 * this view both ways, then has the document's root PageElement attach its views into this one and
 * logs how long that took. The measure, layout and draw overrides wrap the superclass call and log
 * the elapsed milliseconds, tagged with the document URL. Because those overrides read the
 * document's URL, attachDocument has to run before the view is measured or drawn.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.dom.view.PageElement;
import cn.valbetor.tiny.log.TinyLog;

public class DocumentView extends DelegatingBox {

    public boolean attached = false;

    /** 开始加载页面的起始时间 **/
    private long startTime = 0;
    private long elapsedTime = 0;

    private boolean ready = false;

    public DocumentView(Context ctnx, FrameElement ele) {
        super(ctnx, ele);
        // Fills its parent in both directions.
        setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 把页面内容附加到DocumentView中
     */
    public void attachDocument(FrameDocument doc, int width, int height) {
        try {
            startTime = System.currentTimeMillis();
            // Resets the counter kept in the Box2 class, so the count starts from zero for this
            // document.
            Box2.layoutCount = 0;
            this.document = doc;
            // The back-link lets the document reach the view it is shown in.
            doc.frameView = this;
            // The cast assumes the root element is a PageElement; any other type throws
            // ClassCastException, which is caught below, leaving the document set but no views
            // attached.
            PageElement pfe = (PageElement) document.getDocumentElement();
            long attachStart = System.currentTimeMillis();
            pfe.attachView(this);
            TinyLog.w(DocumentView.class, doc.getUrl().toString(),
                    "TIME attach view:" + (System.currentTimeMillis() - attachStart));
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no signal that attaching failed.
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long drawStart = System.currentTimeMillis();
        super.dispatchDraw(canvas);
        TinyLog.w(DocumentView.class, document.getUrl().toString(),
                "TIME dispatchDraw:" + (System.currentTimeMillis() - drawStart));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long layoutStart = System.currentTimeMillis();
        super.onLayout(changed, left, top, right, bottom);
        TinyLog.w(DocumentView.class, document.getUrl().toString(),
                "TIME layout:" + (System.currentTimeMillis() - layoutStart) + " " + changed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long measureStart = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TinyLog.w(DocumentView.class, document.getUrl().toString(),
                "==TIME measure:" + (System.currentTimeMillis() - measureStart));
    }

}
