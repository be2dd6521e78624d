package cn.valbetor.tiny.frame.selector;

/**
 * A "id" selector that matches the id attribute of the element.
 * 
 */
public class IdSelector extends Selector {

	/**
	 * The value is stored without its leading hash, which the caller strips.
	 */
	public IdSelector(String s) {
		this.value = s;
		this.kind = Selector.SELECTOR_KIND_ID;
	}

}
