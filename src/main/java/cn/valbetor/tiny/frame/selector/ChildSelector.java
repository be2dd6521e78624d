/*
 * Pairs two selectors as the left and right sides of a child combinator and registers both, in
 * that order, as composite children.
 */
package cn.valbetor.tiny.frame.selector;

/**
 * Child selector
 */
public class ChildSelector extends CompositeSelector {
	private Selector first;
	private Selector second;

	public ChildSelector(Selector first, Selector second) {
		this.first = first;
		this.second = second;
		addChild(first);
		addChild(second);
	}
}
