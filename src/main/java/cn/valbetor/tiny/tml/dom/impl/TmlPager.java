/*
 * Element for the pager tag that keeps a Pager view in step with its currentpage attribute.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;
import cn.valbetor.tiny.ui.Pager;

public class TmlPager extends TmlElement {

	public TmlPager() {
		super();
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
			cssProperties.setPropertyValue("width", "100%");
		}

	}

	@Override
	public void setAttribute(final String name, final String value) {
		super.setAttribute(name, value);
		// The name test ignores case. The value must parse as an integer, or Integer.valueOf
		// throws after super has already stored it. onpaged runs even when there is no view yet.
		if (name.toLowerCase().equals("currentpage")) {
			onpaged(Integer.valueOf(value));
			((TmlDocument) ownerDocument).getContext();
			if (renderable != null) {
				((Pager) renderable).setPage(Integer.valueOf(value));
			}

		}

	}
}
