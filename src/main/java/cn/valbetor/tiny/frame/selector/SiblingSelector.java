/*
 * Left and right sides of a sibling combinator, kept as fields for getLeft and getRight and also
 * as composite children.
 */
package cn.valbetor.tiny.frame.selector;

/**
 * Sibling selector
 * 
 */
public class SiblingSelector extends CompositeSelector {

	private Selector first;
	private Selector second;

	public SiblingSelector(Selector first, Selector second) {
		this.first = first;
		this.second = second;
		this.kind = Selector.SELECTOR_KIND_SIBLING;

		addChild(first);
		addChild(second);
	}

	public Selector getLeft() {
		return first;
	}

	public Selector getRight() {
		return second;
	}
}
