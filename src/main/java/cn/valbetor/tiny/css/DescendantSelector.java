/*
 * Matches an element against a space-separated chain such as "div .a span". The parser builds the
 * chain nested to the right, as D(div, D(.a, span)). collectSelectors flattens it into a list, and
 * matches walks up the element's ancestors, testing each earlier part against a higher ancestor.
 * getRightmost returns the last part of the chain.
 */
package cn.valbetor.tiny.css;

import cn.valbetor.tiny.tml.dom.Document;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class DescendantSelector extends CompositeSelector{

	
	private Selector left;
	
	private Selector right;

	public DescendantSelector(Selector parent, Selector child) {
		
		left=parent;
		right=child;
		
		// Links the right-hand side back to this node, so its getParent returns this descendant
		// selector.
		child.parent=this;
		add(parent);
		add(child);
	}

	@Override
	public String toSelectorText() {

		return left.toSelectorText()+" "+right.toSelectorText();
	}
	
	/**
	 * Only the right side is followed into nested descendant selectors. For D(a, D(b, c)) the list
	 * is [a, b, c]; a compound selector on the left is added as one item.
	 */
	public void collectSelectors(List<Selector> list){
		
		if(right instanceof DescendantSelector){
			list.add(left);
			((DescendantSelector) right).collectSelectors(list);
		}else{
			list.add(left);
			list.add(right);
		}
	}

	
	@Override
	public boolean matches(Element el){

		List<Selector> list =new ArrayList<Selector>();
		collectSelectors(list);
		
		//从最右侧之前的选择器开始,沿父节点向上逐个匹配
		Node e = el.getParentNode();
		boolean result=false;
		// For [div, .a, span] the loop tries ".a" first, then "div", each from where the previous
		// search stopped.
		for (int i=list.size()-2;i>=0;i--) {
			Selector ss = list.get(i);
			result=false;
			
			// The walk stops at the Document node, so only real element ancestors are tested.
			while(e!=null&&!(e instanceof Document)){
				
				if(ss.matches((Element)e)){
					
					// On a match the walk steps past the matched ancestor, so the next part to the
					// left must match strictly higher up.
					e= e.getParentNode();
					result=true;
					break;
				}else{
					e= e.getParentNode();
					result=false;
				}
			}
		}
		
		// Reflects only the last part tried; if ancestors run out before a part is reached, that
		// part counts as unmatched.
		return result;
	}
	
	
	public Selector getLeft(){
		return left;
	}
	
	/**
	 * Follows right sides through nested descendant selectors: for D(a, D(b, c)) it returns c.
	 */
	public Selector getRightmost(){
		
		if(right instanceof DescendantSelector){
			return ((DescendantSelector)right).getRightmost();
		}
		
		return right;
	}
	

}
