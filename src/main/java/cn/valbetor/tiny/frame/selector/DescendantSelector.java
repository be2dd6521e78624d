/*
 * Descendant combinator pair whose matches walks up the element's ancestors. Chains are
 * right-nested, so collectSelectors flattens them into a left-to-right list and getRight returns
 * the last simple selector.
 */
package cn.valbetor.tiny.frame.selector;

import cn.valbetor.tiny.frame.dom.Document2;
import cn.valbetor.tiny.frame.dom.Element2;
import cn.valbetor.tiny.frame.dom.Node2;

import java.util.ArrayList;
import java.util.List;

/**
 * descendent selector
 * 
 */
public class DescendantSelector extends CompositeSelector {

	private Selector first;
	private Selector second;

	public DescendantSelector(Selector first, Selector second) {
		this.first = first;
		this.second = second;
		// Back-link read through getParent, set on the right-hand side only.
		second.parent = this;
		addChild(first);
		addChild(second);
	}

	/**
	 * collect selectors to list
	 * 
	 * @param selectors
	 */
	public void collectSelectors(List<Selector> selectors) {

		if (second instanceof DescendantSelector) {
			selectors.add(first);
			DescendantSelector ds = (DescendantSelector) second;
			ds.collectSelectors(selectors);
		} else {
			selectors.add(first);
			selectors.add(second);
		}
	}

	@Override
	public boolean matches(Element2 e) {
		List<Selector> selectors = new ArrayList<Selector>();

		collectSelectors(selectors);

		Node2 parent = e.getParent();

		boolean flag = false;
		// Starts at the second-to-last entry and moves leftwards, and parent keeps climbing from
		// where the previous match stopped. For a, b, c it first finds an ancestor matching b,
		// then one above it matching a. The last entry is not tested here. The result is the
		// outcome of the final search, which is false if the ancestors run out first.
		for (int i = selectors.size() - 2; i >= 0; i--) {
			flag = false;
			while (parent != null && (!(parent instanceof Document2))) {
				if (selectors.get(i).matches((Element2) parent)) {
					parent = parent.getParent();
					flag = true;
					break;
				} else {
					parent = parent.getParent();
					flag = false;
				}
			}
		}
		return flag;
	}

	public Selector getLeft() {
		return first;
	}

	public Selector getRight() {
		if (second instanceof DescendantSelector) {
			DescendantSelector ds = (DescendantSelector) second;
			return ds.getRight();
		}
		return second;
	}
}
