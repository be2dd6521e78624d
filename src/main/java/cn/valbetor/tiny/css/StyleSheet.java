/*
 * Collects the rules parsed from one named stylesheet, in parse order. addRule also indexes rules
 * whose selector is a plain ClassSelector into a separate list. Two sheets are equal when their
 * names are equal, and equals logs both names on each comparison. order is only stored here and
 * read back through getOrder.
 */
package cn.valbetor.tiny.css;

import cn.valbetor.tiny.log.TinyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StyleSheet implements Serializable {

	final long serialVersionUID = -1807663520598210509L;

	private List<Rule> rules = new ArrayList<Rule>();
	
	private List<Rule> classRules = new ArrayList<Rule>();  //只包含.的Selector
	
	private int order=0;

	private String name;
	
	
	public StyleSheet(String name){
		this.name = name;
	}

	
	public List<Rule> getClassRules(){
		return classRules;
	}
	
	
	public void setOrder(int order){
		
		this.order = order;
	}
	
	/**
	 * Only a rule whose top-level selector is a ClassSelector goes into classRules. ".a span" or
	 * "div.a" are composites, so they are not added.
	 */
	public void addRule(Rule rule){
		
		rules.add(rule);
		
		if(rule.getSelector() instanceof ClassSelector){
			classRules.add(rule);
		}
	}
	

	public List<Rule> getRules(){
		return rules;
	}


	public int getOrder() {
		return order;
	}
	
	/**
	 * Equality uses name alone, so two sheets with the same name but different rules are equal. A
	 * null name throws here. Non-StyleSheet arguments fall back to identity.
	 */
	@Override
	public boolean equals(Object o){
		
		
		if(o instanceof StyleSheet){
			
			StyleSheet s=(StyleSheet) o;
			TinyLog.i("StyleSheet", this+" "+this.name);
			TinyLog.i("StyleSheet", s+" "+s.name);
			return this.name.equals(s.name);
			
		}
		
		return super.equals(o);
	}
}
