/*
 * Element for the style tag: setting href starts loading a style sheet through the context, and
 * styleIndex tracks that sheet.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.turbo.Turbo;

import java.net.URI;
import java.net.URISyntaxException;

public class TmlStyle extends TmlElement {

	/**
	 * -1 means no index has been assigned; hasStyleIndex tests for that.
	 */
	protected int styleIndex = -1;

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public boolean hasStyleIndex() {
		return styleIndex != -1;
	}

	@Override
	public void setAttribute(final String name, final String value) {
		super.setAttribute(name, value);
		try {
			// Pages whose base URI file path is a key of Turbo.turboMap skip loading. If this
			// check throws, the exception is ignored and loading goes on.
			if (Turbo.turboMap.containsKey(getOwnerDocument().getBaseURI().toURL().getFile())) {
				return;
			}
		} catch (Exception e) {

		}

		if (name.toLowerCase().equals("href")) {
			TinyContext context = ((TmlDocument) ownerDocument).getContext();

			try {
				// The index is reset before the load starts; a malformed URI is only printed and
				// leaves it at -1.
				this.styleIndex = -1;
				context.loadStyleSheet(new URI(value), this);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		}

	}

}
