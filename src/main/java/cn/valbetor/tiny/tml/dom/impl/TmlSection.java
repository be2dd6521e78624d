/*
 * Element for the section tag; it defaults width to 100% when the superclass leaves it unset.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class TmlSection extends TmlElement {

	public TmlSection() {
		super();
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
			cssProperties.setPropertyValue("width", "100%");
		}
	}

}
