/*
 * A Box2 whose add and remove overrides only forward to Box2, so child boxes are attached and
 * detached just as in the base class.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;

import cn.valbetor.tiny.frame.dom.view.FrameElement;

public class DelegatingBox extends Box2 {
    public DelegatingBox(Context context, FrameElement element) {
        super(context, element);
    }

    @Override
    public void addBox(Box2 box) {
        super.addBox(box);
    }

    @Override
    public void addBox(Box2 box, int index) {
        super.addBox(box, index);
    }

    @Override
    public void removeBox(Box2 box) {
        super.removeBox(box);
    }
}
