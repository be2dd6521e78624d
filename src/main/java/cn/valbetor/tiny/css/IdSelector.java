/*
 * Selects elements by their id attribute; type 0 picks the id branch of Selector.matches.
 */
package cn.valbetor.tiny.css;

public class IdSelector extends Selector {


	public IdSelector(String value) {
		this.value = value;
		this.type =0;
	}
	
	@Override
	public String toSelectorText() {

		return "#"+value;
	}

}
