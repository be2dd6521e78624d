/*
 * Element for the radio tag; attribute handling is the superclass's.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class TmlRadio  extends TmlElement {

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
	}

}
