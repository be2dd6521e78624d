/*
 * Selects elements by class name. Type 1 picks the class branch of Selector.matches.
 */
package cn.valbetor.tiny.css;

public class ClassSelector extends Selector {

	public ClassSelector(String value) {
		this.value = value;
		this.type =1;
	}
	
	@Override
	public String toSelectorText() {

		return "."+value;
	}

}
