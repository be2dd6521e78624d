/*
 * Base of all selectors. Its type code drives matching: it tests id, class and tag for types 0 to
 * 2, and subclasses fill in value through their constructors. The default toSelectorText returns
 * an empty string, and matches returns false for any type it does not handle. parent is set only
 * by DescendantSelector on its right-hand side.
 */
package cn.valbetor.tiny.css;

import cn.valbetor.tiny.tml.dom.Element;

import java.io.Serializable;

public class Selector implements Serializable{

	final long serialVersionUID = -1807663520598210509L;

	//0 id, 1 class, 2 元素, 3 伪类, 4 后代, 5 子代, 6 组
	public int type;
	
	protected String value;
	protected Selector parent;
	public String toSelectorText(){

		
		return "";
	}
	
	/**
	 * Compares exact strings, with case kept, against the element's id, class or tag name,
	 * depending on type.
	 */
	public boolean matches(Element element){
		
		if(type==0){
			// A missing id attribute counts as no match.
			if(element.getAttribute("id")!=null&&element.getAttribute("id").equals(this.getValue())){
				return true;
			}else{
				return false;
			}
		}
		if(type==1){
			String str = element.getAttribute("class");
			if(str!=null){
				// A class attribute is split on single spaces, so "btn  big" also yields an empty
				// token. A value with no space must equal the class name exactly.
				if(str .contains(" ")){
					
					String[] ss = str.split(" ");
					
					for (int i=0;i<ss.length;i++) {
						if(ss[i].equals(this.getValue())){
							return true;
						}
					}
					
				}else{
					
					if(str.equals(this.getValue())){
						return true;
					}
				}
			}
			
		}
		// The tag name is compared to value as written in the stylesheet.
		if(type==2){
			if(element.getTagName()!=null&&element.getTagName().equals(this.getValue())){
				return true;
			}
		}
		// Types 3 to 6, and a type 1 or 2 that found no match, end here as false.
		return false;
	}

	public String getValue() {
		return value;
	}

	public Selector getParent() {
		return parent;
	}
	
	
	
}
