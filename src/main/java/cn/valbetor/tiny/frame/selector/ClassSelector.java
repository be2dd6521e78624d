/*
 * Simple class-name selector: its CLASS kind sends the inherited matches to the class attribute
 * test.
 */
package cn.valbetor.tiny.frame.selector;

/**
 * A "class" selector
 * 
 */
public class ClassSelector extends Selector {

	public ClassSelector(String s) {
		this.value = s;
		this.kind = Selector.SELECTOR_KIND_CLASS;
	}

}
