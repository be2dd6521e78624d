/*
 * Defaults the width to 100% when construction finds no CSS property set; existing properties are
 * kept.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class FullWidthElement extends TmlElement {

	/**
	 * 构造函数，设置默认值。
	 */
	public FullWidthElement() {
		/* 默认设置宽 100% */
		if (this.cssProperties == null) {
			this.cssProperties = new CSSProperties();
			this.cssProperties.setPropertyValue("width", "100%");
		}
	}

}
