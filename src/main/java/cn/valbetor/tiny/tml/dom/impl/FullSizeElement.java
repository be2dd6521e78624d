/*
 * Gives a new element a width and height of 100%, but only when no CSS property set exists at
 * construction.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class FullSizeElement extends TmlElement {

	/**
	 * 构造函数，设置默认值。
	 */
	public FullSizeElement() {
		/* 默认设置高、宽均为 100% */
		if (this.cssProperties == null) {
			this.cssProperties = new CSSProperties();
			this.cssProperties.setPropertyValue("width", "100%");
			this.cssProperties.setPropertyValue("height", "100%");
		}
	}

}
