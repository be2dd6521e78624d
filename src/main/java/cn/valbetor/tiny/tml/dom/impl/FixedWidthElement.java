/*
 * Defaults the width to 100% at construction, but only when no CSS property set exists yet.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class FixedWidthElement extends TmlElement {

	/**
	 * 构造函数，设置默认值。
	 */
	public FixedWidthElement() {
		/* 默认设置宽 100% */
		if (this.cssProperties == null) {
			this.cssProperties = new CSSProperties();
			this.cssProperties.setPropertyValue("width", "100%");
		}
	}

}
