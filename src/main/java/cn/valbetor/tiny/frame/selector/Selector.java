/*
 * Simple selector whose kind code decides what matches tests. ID compares the id attribute, CLASS
 * looks for one of the space-separated class names, and TAG compares the tag name. Any other kind
 * yields false here. Composite subclasses share the value, the kind and the parent back-link.
 */
package cn.valbetor.tiny.frame.selector;

import cn.valbetor.tiny.frame.dom.Element2;

import java.io.Serializable;

/**
 * Selector
 * 
 */
public class Selector implements Serializable {

	final long serialVersionUID = -1807663520598210509L;
	protected String value;
	public int kind;

	/**
	 * Selector kinds
	 */
	public static final int SELECTOR_KIND_ID = 0;
	public static final int SELECTOR_KIND_CLASS = 1;
	public static final int SELECTOR_KIND_TAG = 2;
	public static final int SELECTOR_KIND_SIBLING = 3;
	public static final int SELECTOR_KIND_DESCENDANT = 4;
	public static final int SELECTOR_KIND_CHILD = 5;

	/**
	 * Set by DescendantSelector on its right-hand side.
	 */
	protected Selector parent;

	public Selector() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * determine whether the selector matches the element
	 * 
	 * @param e2
	 * @return true if match
	 */
	public boolean matches(Element2 e2) {
		switch (kind) {
		case Selector.SELECTOR_KIND_ID:
			// 匹配ID选择器
			if (e2.getAttribute("id") != null) {
				// Compares getValue rather than the field, so a subclass that overrides it, such
				// as the prefixed selector, is compared by its stripped name.
				if (e2.getAttribute("id").equals(getValue())) {
					return true;
				}
			}
			break;
		case Selector.SELECTOR_KIND_CLASS:
			// 匹配类选择器
			String classStr = e2.getAttribute("class");
			if (classStr != null) {
				// Split on single spaces: class "btn primary" yields btn and primary, so the value
				// primary matches. A class string with no space must equal the value exactly.
				if (classStr.contains(" ")) {
					String[] classList = classStr.split(" ");
					for (int i = 0; i < classList.length; i++) {
						if (classList[i].equals(getValue())) {
							return true;
						}
					}
				} else if (classStr.equals(getValue())) {
					return true;
				}
			}
			break;
		case Selector.SELECTOR_KIND_TAG:
			// 匹配标签选择器
			if (e2.getTag() != null) {
				if (e2.getTag().equals(getValue())) {
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	public Selector getParent() {
		return parent;
	}
}
