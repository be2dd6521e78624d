/*
 * One style rule: the selector it applies to, plus its declarations in the order they were added.
 */
package cn.valbetor.tiny.frame.selector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A "rule" statement
 * 
 */
public class Rule2 implements Serializable {

	final long serialVersionUID = -1807663520598210509L;
	private Selector selector;
	private List<Declaration2> declarations;

	public Rule2() {
		this.declarations = new ArrayList<Declaration2>();
	}

	public Selector getSelector() {
		return this.selector;
	}

	public void addDeclaration(Declaration2 d) {
		this.declarations.add(d);
	}

	public void setSelector(Selector s) {
		this.selector = s;
	}

	/**
	 * Returns the live list, so callers see later additions and can change the rule's
	 * declarations.
	 */
	public List<Declaration2> getDeclarations() {
		return this.declarations;
	}
}
