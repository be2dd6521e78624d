/*
 * Holds one CSS rule: a single selector and its declarations in the order they were added. toCSS
 * renders the selector followed by the declarations inside braces. toCSSWithType does the same but
 * puts the selector's numeric type in front.
 */
package cn.valbetor.tiny.css;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Rule implements Serializable {

	final long serialVersionUID = -1807663520598210509L;

	private List<Declaration> declarations = new ArrayList<Declaration>();

	
	private Selector selector;
	
	
	
	private Rule parentRule;
	private StyleSheet styleSheet;
	public Rule (){
		
		
	}
	public void addDeclaration(Declaration declaration){
		
		declarations.add(declaration);
	}
	
	/**
	 * Replaces any earlier selector; a rule has one selector, which for "a,b" is a SelectorGroup.
	 */
	public void addSelector(Selector selector){
		
		this.selector= selector;
	}
	

	public List<Declaration> getDeclarations() {
		return declarations;
	}
	
	public Selector getSelector() {
		return selector;
	}
	
	
	/**
	 * 返回CSS文本,包含花括号 
	 */
	public String toCSS(){
		// selector must be set beforehand, or this line throws. Declarations are joined with
		// nothing between them, since each ends with ";".
		StringBuilder sb = new StringBuilder();
		// For selector div and one declaration color:red the result is "div{color:red;}".
		sb.append(selector.toSelectorText());
		sb.append("{");
		
		for (Declaration dc : declarations) {
			
			String declText = dc.toCSS();
			sb.append(declText);
		}
		sb.append("}");
		
		return sb.toString();
		
	}
	
	
	/**
	 * 返回CSS文本,包含花括号,选择器前带有类型 
	 */
	public String toCSSWithType(){
		StringBuilder sb = new StringBuilder();
		// Prefixes the numeric type and a space, as in "2 div{color:red;}" for a type selector.
		sb.append(selector.type+" "+selector.toSelectorText());
		sb.append("{");
		
		for (Declaration dc : declarations) {
			
			String declText = dc.toCSS();
		
			sb.append(declText);
		}
		sb.append("}");
		
		return sb.toString();
		
	}



}
