/*
 * Represents a parent-to-child selector written as "left>right". Both sides are kept as fields for
 * rendering and also added as parts of the composite.
 */
package cn.valbetor.tiny.css;

public class ChildSelector extends CompositeSelector{

	private Selector left;
	private Selector right;
	
	public ChildSelector(Selector l,Selector r){
		this.left = l;
		this.right = r;
		add(l);
		add(r);
	}

	@Override
	public String toSelectorText() {
		return left.toSelectorText()+">"+right.toSelectorText();
	}
	
	

	
	
}
