/*
 * Adds multicast scroll listening to a HorizontalScrollView, so other views can follow its offset.
 * Listeners are stored in a dispatcher list. onScrollChanged hands the new and old offsets to the
 * dispatcher before the superclass handles the change.
 */
package cn.valbetor.tiny.ui.widget.impl.datatable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyHScrollView extends HorizontalScrollView{

    ScrollListenerDispatcher scrollListeners=new MyHScrollView.ScrollListenerDispatcher();


    public MyHScrollView(Context context) {
        super(context);
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.addListener(listener);
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Listeners are notified before the superclass's own scroll handling runs.
        if(scrollListeners != null)
            scrollListeners.dispatchScrollChanged(l,t,oldl,oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
    //定义自己的接口
    public static interface OnScrollChangedListener {
        /**
         * Receives the new scroll offsets (l, t) and the previous ones (oldl, oldt).
         */
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
    //实现多播
    public static class ScrollListenerDispatcher {
        List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();
        /**
         * Listeners are called in the order they were added, and null entries are skipped.
         */
        public void dispatchScrollChanged(int l, int t,int oldl, int oldt) {
            if(listeners == null || listeners.size() == 0)
                return;
            for(int i=0;i<listeners.size();i++)
                if(listeners.get(i) != null)
                    listeners.get(i).onScrollChanged2(l, t,oldl, oldt);
        }
        //增加监听器
        public void addListener(OnScrollChangedListener listener) {
            // There is no duplicate check, so a listener added twice is notified twice for each
            // change.
            listeners.add(listener);
        }
    }
}
