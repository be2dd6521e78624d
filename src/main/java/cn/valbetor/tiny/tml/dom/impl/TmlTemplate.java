/*
 * Element for the template tag; it defaults width to 100% when the superclass leaves it unset.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;

public class TmlTemplate  extends TmlElement {

	public TmlTemplate() {
		super();
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
			cssProperties.setPropertyValue("width", "100%");
		}
	}

}
