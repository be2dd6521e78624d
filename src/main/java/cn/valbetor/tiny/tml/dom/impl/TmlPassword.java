/*
 * Element for the password tag that reads and resets a Password view's value.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.Password;

public class TmlPassword extends TmlElement {
	/**
	 * Returns null while no view exists.
	 */
	public Object getPasswordValue() {
		if (renderable != null) {
			return ((Password) renderable).getValue();
		}
		return null;
	}

	@Override
	public void setAttribute(final String name, final String value) {
		super.setAttribute(name, value);
		// A value attribute is stored, but it clears the view's typed input rather than filling
		// it. random is true only for "true", ignoring case.
		if (name.equals("value") && renderable != null) {
			((Password) renderable).clearInput();
		}
		if (name.equals("random") && renderable != null) {
			boolean isRandom = Boolean.valueOf(value);
			((Password) renderable).setRandom(isRandom);
		}
	}

}
