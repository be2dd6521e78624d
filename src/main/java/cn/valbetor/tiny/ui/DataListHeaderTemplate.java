/*
 * CBox for a TML element set to FOCUS_AFTER_DESCENDANTS, so it takes focus only when no child
 * wants it.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListHeaderTemplate extends CBox {

    public DataListHeaderTemplate(Context context, TmlElement element) {
        super(context, element);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
}
