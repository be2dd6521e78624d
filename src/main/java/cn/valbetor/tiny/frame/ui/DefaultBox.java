/*
 * A Box2 subclass that adds nothing, giving the base box behavior under its own type.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;

import cn.valbetor.tiny.frame.dom.view.FrameElement;

public class DefaultBox extends Box2 {
    public DefaultBox(Context context, FrameElement element) {
        super(context, element);
    }
}
