/*
 * Stores each attribute through the superclass, then forwards value, maxLength and disable to the
 * TextArea renderable by posting a Runnable to the document context's handler. Each update
 * therefore runs later, and the Runnable re-checks renderable when it runs.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.TextArea;

public class TextAreaElement extends TmlElement {

	@Override
	public void setAttribute(String name, final String value) {
		super.setAttribute(name, value);

		// 如果是 value 属性，则修改 renderable 中的显示
		if (name.toLowerCase().equals("value")) {
			((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (renderable != null)
						((TextArea) renderable).setText(value);
				}
			});
		}

		// Unlike value and disable, this name matches case-sensitively; a non-numeric value throws
		// NumberFormatException inside the posted Runnable.
		if (name.equals("maxLength")) {
			((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (renderable != null)
						((TextArea) renderable).setMaxLength(Integer.parseInt(value));
				}
			});
		}

		// Input stays enabled only when the value is exactly "false"; "true" or any other text
		// disables it.
		if (name.toLowerCase().equals("disable")) {
			((TmlDocument) ownerDocument).getContext().getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (renderable != null) {
						((TextArea) renderable).setInputEnabled(value.equals("false"));
					}
				}
			});
		}

	}

}
