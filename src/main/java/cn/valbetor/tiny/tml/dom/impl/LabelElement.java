/*
 * Label element whose constructor sets default font size 14, black text colour and padding "10 5"
 * when the superclass set no CSS properties.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

/**
 * 标签元素
 */
public class LabelElement extends TmlElement {

	public LabelElement() {
		super();
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
			cssProperties.setPropertyValue("font-size", "14");
			cssProperties.setPropertyValue("color", "#000000");
			cssProperties.setPropertyValue("padding", "10 5");
		}
	}
}
