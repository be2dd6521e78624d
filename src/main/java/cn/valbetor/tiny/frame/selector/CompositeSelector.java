/*
 * Base for selectors built from other selectors, which it keeps in insertion order; it adds no
 * matching of its own.
 */
package cn.valbetor.tiny.frame.selector;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite selector
 * 
 */
public class CompositeSelector extends Selector {

	protected List<Selector> children = new ArrayList<Selector>();

	public void addChild(Selector selector) {
		children.add(selector);
	}
}
