/*
 * Plain CBox subclass for a TML element, with no behavior of its own beyond construction.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListLoadingStart extends CBox {
    public DataListLoadingStart(Context context, TmlElement element) {
        super(context, element);
    }
}
