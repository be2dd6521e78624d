/*
 * Element whose constructor gives a default width of 100% when the superclass set no CSS
 * properties.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

/**
 * 容器元素
 */
public class ContainerElement2 extends TmlElement {

    public ContainerElement2() {
        super();
        if(cssProperties == null){
            cssProperties = new CSSProperties();
            cssProperties.setPropertyValue("width", "100%");
        }
    }
}
