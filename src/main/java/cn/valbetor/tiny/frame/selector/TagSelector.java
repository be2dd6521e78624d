package cn.valbetor.tiny.frame.selector;

/**
 * A "tag" selector, matches element name
 * 
 */
public class TagSelector extends Selector {

	/**
	 * Matches the element tag by exact, case-sensitive comparison.
	 */
	public TagSelector(String s) {
		this.value = s;
		this.kind = Selector.SELECTOR_KIND_TAG;
	}
}
