/*
 * Wraps a TML element in a plain CBox marked Cloneable, whose clone only delegates to the
 * superclass copy.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListBottom extends CBox implements Cloneable {

    public DataListBottom(Context context, TmlElement element) {
        super(context, element);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
