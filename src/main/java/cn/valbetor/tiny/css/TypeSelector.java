/*
 * Selects elements by tag name, rendered bare as in "div"; type 2 picks the tag branch of
 * Selector.matches.
 */
package cn.valbetor.tiny.css;

public class TypeSelector  extends Selector{


	public TypeSelector(String value) {
		this.value = value;
		this.type =2;
	}
	
	@Override
	public String toSelectorText() {

		return value;
	}

}
