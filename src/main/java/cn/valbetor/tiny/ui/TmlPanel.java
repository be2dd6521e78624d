/*
 * Root view that hosts a TmlDocument's element tree, filling its parent and logging how long
 * attaching, measuring, layout and drawing take. attachDocument links the document and this panel
 * both ways and attaches the html root element; any exception it raises is printed and swallowed.
 * The measure, layout and draw overrides and the first-layout listener all read document, so
 * attachDocument has to run before the first layout pass.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlHtml;

public class TmlPanel extends CBox {
	public boolean attached = false;
	private long attachStartTime = 0;
	private long lastTime = 0;
	
	public TmlPanel(Context context,TmlElement element) {
		super(context,element);
		this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// One-shot: after the first global layout it reports state 0 to the document context's
		// StateListener, if any, then unregisters itself.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				TinyLog.i("TmlPanel", "TIME onGlobalLayout:" + (System.currentTimeMillis()-TinyContext.tml_loaded_time));
				StateListener l = document.getContext().getStateListener();
				if(l!=null){
					l.stateChanged(0);
				}
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	public void attachDocument(TmlDocument doc,int width_,int height_){
		try {
			attachStartTime = System.currentTimeMillis();
			// Resets the inherited layout counter for the newly attached document.
			layoutCount = 0;
			this.document = doc;
			this.document.rootPanel = this;
			TmlHtml html = (TmlHtml)document.getDocumentElement();
			long startTime = System.currentTimeMillis();
			html.attachTo(this);
			TinyLog.w(TmlPanel.class, doc.getBaseURI().toString(), "TIME attach view:" + (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		long startTime = System.currentTimeMillis();
		super.dispatchDraw(canvas);
		TinyLog.i("TmlPanel", "TIME dispatchDraw:" + (System.currentTimeMillis()-startTime));
		long t = System.currentTimeMillis();
		// Logs time since TinyContext.tml_loaded_time on every draw, not only the first.
		TinyLog.w(TmlPanel.class, document.getBaseURI().toString(), "TIME test:" + (t - TinyContext.tml_loaded_time));
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		long startTime = System.currentTimeMillis();
		super.onLayout(changed, l, t, r, b);
		TinyLog.w(TmlPanel.class, document.getBaseURI().toString(),"TIME layout:"+(System.currentTimeMillis()-startTime)+" "+changed);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long time = System.currentTimeMillis();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TinyLog.w(TmlPanel.class, document.getBaseURI().toString(),"==TIME measure:"+(System.currentTimeMillis()-time));
	}
	private boolean debugFlag = false;
}
