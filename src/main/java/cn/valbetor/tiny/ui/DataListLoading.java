/*
 * CBox subclass for a TML element that adds nothing beyond the CBox constructor.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListLoading extends CBox {
    public DataListLoading(Context context, TmlElement element) {
        super(context, element);
    }
}
