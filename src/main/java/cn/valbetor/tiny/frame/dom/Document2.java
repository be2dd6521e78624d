/*
 * Acts as the root of the node tree: it is its own owner document, creates element and text nodes,
 * and collects script and style elements in the order they are added, so later stages can read
 * them back as lists.
 */
package cn.valbetor.tiny.frame.dom;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 根节点
 */
public class Document2 extends Element2 {
    protected Vector<Node2> elementStack = new Vector<Node2>();
    /**
     * 脚本
     */
    protected List<Element2> scripts = new LinkedList<Element2>();
    /**
     * 样式
     */
    protected List<Element2> styles = new LinkedList<Element2>();
    protected int currentIndex =-1;
    public Document2(){
    	// The root is its own owner document.
    	ownerDocument = this;
    }
    
    public Element2 getElementById(String id) {
    	return super.getElementById(id);
	}
    
    public String render(){
    	StringBuilder builder = new StringBuilder();
    	for (Node2 cnode : children) {
			// Each top-level child is prefixed with the document's indent and followed by a
			// newline, and each child also indents itself from its own depth.
			builder.append(indent(depth) + cnode.render()+"\n");
		}
    	return builder.toString();
    	
    }


	public void addScript(Element2 script) {
		scripts.add(script);
	}
	
	public Element2 createElement(String tag){
		Element2 e2 = new Element2();
		e2.setTagName(tag);
		e2.setNodeType(2);
		// Copies every attribute of this document into the new element.
		e2.addAttributes(attributes);
		return e2;
	}
	/**
	 * 获取所有的脚本
	 */
	public List<Element2> getScripts(){
		return scripts;
	}
	/**
	 * 向页面中添加样式
	 */
	public void addStyle(Element2 style) {
		styles.add(style);
	}
	/**
	 * 创建文本节点
	 */
	public TextNode createTextNode(String html) {
		TextNode text = new TextNode();
		text.setTagName("#text");
		text.setNodeType(3);
		text.appendText(html);
		return text;
	}
	/**
	 * 获取所有的样式
	 */
	public List<Element2> getStyles(){
		return styles;
	}
	
	public Node2 getHtmlElement() {
		return (Node2) getElementsByTagName("tml").get(0);
	}

	/**
	 * The document's base URI: the uri the builder sets at the start of the document.
	 */
	public URI getBaseUri() {
		return uri;
	}
}
