/*
 * Table element that defaults its width to 100% when the superclass set no CSS properties.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

/**
 * 表格元素
 */
public class TableElement extends TmlElement {

    public TableElement() {
        super();
        if(cssProperties == null){
            cssProperties = new CSSProperties();
            cssProperties.setPropertyValue("width", "100%");
        }
    }
}
