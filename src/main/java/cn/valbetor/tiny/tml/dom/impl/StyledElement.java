/*
 * When construction finds no CSS property set, it creates one that also holds text colour #000000
 * and a font-size of 12 given without a unit; an existing set is not touched.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class StyledElement extends TmlElement {

	/**
	 * 构造函数，设置默认值。
	 */
	public StyledElement() {
		/* 默认设置高、宽均为 100% */
		if (this.cssProperties == null) {
			this.cssProperties = new CSSProperties();
			this.cssProperties.setPropertyValue("width", "100%");
			this.cssProperties.setPropertyValue("height", "100%");
			this.cssProperties.setPropertyValue("color", "#000000");
			this.cssProperties.setPropertyValue("font-size", "12");
		}
	}

}
