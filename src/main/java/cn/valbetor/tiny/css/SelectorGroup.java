/*
 * Renders a comma-joined list of selectors, "a,b", from the composite's children in the order they
 * were added. The parser adds them in stack pop order.
 */
package cn.valbetor.tiny.css;

public class SelectorGroup extends CompositeSelector{

	
	public SelectorGroup(){
		
	}
	
	
	@Override
	public String toSelectorText() {

		StringBuilder sb =  new StringBuilder();
		
		// i counts from 1, so no comma follows the last child: [b, a] gives "b,a", and no children
		// give "".
		int i=0;
		for (Selector cs : children) {
			i++;
			if(i==children.size()){
				sb.append(cs.toSelectorText());
			}else{
				sb.append(cs.toSelectorText()).append(",");
			}
		}
		
		return sb.toString();
	}
}
