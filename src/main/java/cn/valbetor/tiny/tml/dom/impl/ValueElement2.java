/*
 * Value element whose change to the "value" attribute redraws it, with relayout only when its size
 * can depend on that value.
 */
package cn.valbetor.tiny.tml.dom.impl;

import android.text.TextUtils;

import cn.valbetor.tiny.css.render.CSSProperties;

/**
 * 值元素
 */
public class ValueElement2 extends TmlElement {

    public ValueElement2() {
        super();
        if(cssProperties == null){
            cssProperties = new CSSProperties();
        }
    }
    
    @Override
    public void setAttribute(String name, String value) {
        super.setAttribute(name, value);
        if(name.equals("value")){
            if(renderable != null){
                // With no CSS width the element is sized by its content, so a new value needs a
                // full relayout; a fixed width only needs a redraw. The name match is
                // case-sensitive.
                if(TextUtils.isEmpty(this.cssProperties.getWidth())){
                    invalidate();
                }else{
                    invalidateWithoutLayout();
                }
            }
        }
    }

}
