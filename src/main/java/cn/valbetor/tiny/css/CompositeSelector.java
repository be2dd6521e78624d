/*
 * Base for selectors built from other selectors. It keeps the parts in a list in the order they
 * were added.
 */
package cn.valbetor.tiny.css;

import java.util.ArrayList;
import java.util.List;

public class CompositeSelector extends Selector{

	
	protected List<Selector> children = new ArrayList<Selector>();  
	
	public void add(Selector sel){
		
		children.add(sel);
	}
	

	
}
