/*
 * Collects rules in arrival order and keeps a second list of the rules whose selector is a
 * ClassSelector.
 */
package cn.valbetor.tiny.frame.selector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stylesheet
 * 
 */
public class Stylesheet implements Serializable {

	final long serialVersionUID = -1807663520598210509L;
	private List<Rule2> rules;
	private List<Rule2> classRules;

	public Stylesheet() {
		this.rules = new ArrayList<Rule2>();
		this.classRules = new ArrayList<Rule2>();
	}

	public List<Rule2> getClassRules() {
		return classRules;
	}

	public void addRule(Rule2 r) {
		this.rules.add(r);
		// Checked once, when the rule is added, so the rule's selector must already be set.
		// Prefixed class selectors are not ClassSelector instances and stay out of this list.
		if (r.getSelector() instanceof ClassSelector) {
			classRules.add(r);
		}
	}

	public List<Rule2> getRules() {
		return this.rules;
	}

}
