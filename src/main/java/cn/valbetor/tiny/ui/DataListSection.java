/*
 * CBox subclass for a TML element that adds no behavior beyond the CBox constructor.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListSection extends CBox {
    public DataListSection(Context context, TmlElement element) {
        super(context, element);
    }
}
