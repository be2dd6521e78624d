/*
 * Root element for the tml tag; it defaults width and height to 100% when the superclass leaves no
 * CSS properties.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class TmlHtml extends TmlElement {

	public TmlHtml() {
		super();
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
			cssProperties.setPropertyValue("width", "100%");
			cssProperties.setPropertyValue("height", "100%");
		}
	}
	
}
