/*
 * Selector holding the raw selector text, prefix included. getValue strips the leading # or . for
 * the ID and CLASS kinds, so the inherited matches compares bare names: #main becomes main.
 */
package cn.valbetor.tiny.frame.selector.parse.css;

import cn.valbetor.tiny.frame.selector.Selector;

/**
 * Prefixed css selector
 * 
 */
public class PrefixedSelector extends Selector {

	private String[] parts;
	
	@Override
	public String getValue() {
		String v = super.getValue();
		if (kind == SELECTOR_KIND_ID) {
			return v.substring(1);
		}
		else if (kind == SELECTOR_KIND_CLASS) {
			return v.substring(1);
		}
		else {
			return v;
		}
	}
	
	public void setParts(String[] parts) {
		this.parts = parts;
	}
}
