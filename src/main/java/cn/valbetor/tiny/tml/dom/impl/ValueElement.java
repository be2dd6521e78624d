/*
 * After storing an attribute, invalidates the renderable when the name is exactly value; before a
 * renderable exists nothing more happens.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class ValueElement extends TmlElement {

    @Override
    public void setAttribute(String name, final String value) {
        super.setAttribute(name, value);

        if ("value".equals(name) && renderable != null)
            renderable.invalidate();
    }

}
