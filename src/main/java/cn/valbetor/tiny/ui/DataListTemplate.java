/*
 * CBox for a TML element set to FOCUS_AFTER_DESCENDANTS, so child views get focus before the
 * container does.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class DataListTemplate extends CBox {

    public DataListTemplate(Context context, TmlElement element) {
        super(context, element);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
}
