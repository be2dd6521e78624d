/*
 * Defaults the width to 100% at construction unless a CSS property set already exists.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class WideElement extends TmlElement {

	public WideElement() {
		/* 默认设置宽 100% */
		if (this.cssProperties == null) {
			this.cssProperties = new CSSProperties();
			this.cssProperties.setPropertyValue("width", "100%");
		}
	}
}
