/*
 * An InputElement subtype that makes sure it starts with a CSS property set, left empty with no
 * default values.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class ContainerElement extends InputElement {


    public ContainerElement() {
        /* 默认创建空的 CSS 属性 */
        if (this.cssProperties == null) {
            this.cssProperties = new CSSProperties();
        }
    }

}
