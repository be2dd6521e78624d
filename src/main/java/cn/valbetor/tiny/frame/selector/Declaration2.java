/*
 * One property of a rule: a name plus the value pieces it was given, which joinValues turns into
 * one space-separated string.
 */
package cn.valbetor.tiny.frame.selector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A "declaration" statement
 * 
 */
public class Declaration2 implements Serializable {
	private Rule2 rule;
	private String name;
	private String cachedValue;
	private List<String> values;
	final long serialVersionUID = -1807663520598210509L;

	public Declaration2(Rule2 rule) {
		this.values = new ArrayList<String>();
		this.rule = rule;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addValue(String value) {
		this.values.add(value);
	}

	/**
	 * join values
	 * 
	 * @return string of values
	 */
	public String joinValues(String mrg) {
		// The first result is cached and returned on every later call, so values added after that
		// call are not seen.
		if (cachedValue != null)
			return cachedValue;

		StringBuilder sb = new StringBuilder();

		// Every piece except the last gets a trailing space: 1px, solid, red gives "1px solid
		// red", and an empty list gives an empty string.
		int count = 0;
		for (String value : values) {
			count++;
			if (count != values.size()) {
				value += " ";
			}
			sb.append(value);
		}

		cachedValue = sb.toString();
		return cachedValue;
	}

}
