/*
 * CBox for a TML element that fills its parent through MATCH_PARENT frame layout params in both
 * directions and can be copied through copy or clone.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListTop extends CBox implements Cloneable {

    public DataListTop(Context context, TmlElement element) {
        super(context, element);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

    }

    /**
     * Calls the superclass clone rather than this class's clone, so there is no recursion. A
     * CloneNotSupportedException is printed and null returned, so clone never throws here but may
     * yield null.
     */
    public DataListTop copy(){
        DataListTop top = null;
        try {
            top = (DataListTop) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return top;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
