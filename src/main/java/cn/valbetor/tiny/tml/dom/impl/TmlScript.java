package cn.valbetor.tiny.tml.dom.impl;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Script element; scriptIndex is -1 until an index is assigned.
 */
public class TmlScript extends TmlElement {

	protected int scriptIndex = -1;

	public void setScriptIndex(int scriptIndex) {
		this.scriptIndex = scriptIndex;
	}

	public boolean hasScriptIndex() {
		return scriptIndex != -1;
	}

	@Override
	public void setAttribute(final String name, final String value) {
		super.setAttribute(name, value);

		// Setting src starts loading the script through the context; a malformed URI is logged
		// and counts as loaded, so the page does not wait for it.
		if (name.toLowerCase().equals("src")) {
			((TmlDocument) ownerDocument).getContext();

			try {
				((TmlDocument) ownerDocument).getContext().loadScript(
						new URI(value), this);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				setScriptIndex(1);
			}

		}

	}

}
