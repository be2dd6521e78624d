/*
 * Adds element behaviour on top of the base node: rendering with attributes, splitting the class
 * attribute into words, and recursive searches by id, attribute value, attribute word, attribute
 * presence or tag name. Each search walks the subtree depth first over a copy of the child list
 * and skips non-element children. A matching element is listed before its descendants, and the
 * element the search starts from is never tested itself.
 */
package cn.valbetor.tiny.frame.dom;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Element2 extends Node2 {
	/**
	 * 样式类
	 */
    protected String[] classNames;
    protected volatile Object self = this;
    
    private HashMap<String, List> cache = new HashMap<String, List>();
    private boolean dirty = false;
    
    public Element2() {
		super();
	}
    
    /**
     * 根据ID获取element元素
     */
	public Element2 getElementById(String id) {
    	// Returns the first match in that depth-first order, or null when no descendant has this
    	// id.
    	List list = getElementsByAttributeValue("id", id);
    	if(list.size()>0){
    		return (Element2) list.get(0);
    	}
    	return null;
	}


	/**
     * 渲染该节点
     */
	
	public String render(){
		StringBuilder b = new StringBuilder();
		b.append(indent(depth)+"<"+tagName);
		Set<String> as = attributes.keySet();
    	for (String string : as) {
    		// Attributes come out in hash map order, so their order in the output is not stable.
    		b.append(" "+string+"=\""+getAttribute(string)+"\"");
		}
    	b.append(">\n");
    	for (Node2 cnode : children) {
			b.append(cnode.render()+"\n");
		}
    	b.append(indent(depth)+"</"+tagName+">");
    	return b.toString();
    }
    
    
    public void setOwnerDocument(Document2 document){
    	ownerDocument = document;
    }
    
	
	
    public void appendChild(Node2 node) {
    	dirty = true;
    	super.appendChild(node);
    }
    
    public void setAttribute(String key,String value) {
        super.setAttribute(key, value);
        // The key is matched case-insensitively. Only a value containing a space is split, on
        // single whitespace characters, so "a  b" gives ["a", "", "b"].
        if(key.toLowerCase().equals("class")){
            classNames = new String[1];
            if(value.contains(" ")){
                classNames = value.split("\\s");
            }else{
                classNames[0] = value;
            }
        }
    }
    
    public List getElementsByAttributeWord(String key,String value) {
    	List list = new LinkedList();
    	Object o = null;
    	// Iterating a clone keeps the loop unaffected if children are appended during the walk.
    	for (Object object : (List) children.clone()) {
    		o = object;
    		if(object instanceof Element2){
    			Element2 e = (Element2) object;
    			if(e.hasAttributes()&&e.getAttribute(key)!=null){
    				//属性中含有指定单词时，将当前元素加入list
	    			String attrStr = e.getAttribute(key);
	    			String[] classNames_ = new String[1];
	    	        if(attrStr.contains(" ")){
	    	        	classNames_ = attrStr.split("\\s");
	    	        }else{
	    	        	classNames_[0] = attrStr;
	    	        }
	    	            // A word that occurs twice in the value adds the element twice; for
	    	            // example, class "a b a" searched for "a" adds it twice.
	    	            for (int i = 0; i < classNames_.length; i++) {
							if(classNames_[i].equals(value)){
								list.add(o);
							}
						}
    			}
    			// Descendants are searched whether or not this element matched, and they are
    			// appended after it.
    			List lis = e.getElementsByAttributeWord(key, value);
    			int s = lis.size();
    			for (int i = 0; i < s; i++) {
    				list.add(lis.get(i));
				}
    		}
		}
    	return list;
    	
    }
    
    public List getElementsByAttributeValue(String key,String value) {
    	List list = new LinkedList();
    	Object o = null;
    	for (Object object : (List) children.clone()) {
    		o = object;
    		if(object instanceof Element2){
    			Element2 e = (Element2) object;
    			// Matching is exact and case-sensitive, and a missing attribute never matches.
    			if(e.getAttribute(key)!=null&&e.getAttribute(key).equals(value)){
    				//属性值相等时，将当前元素加入list
	    			list.add(o);
    			}
    			List lis = e.getElementsByAttributeValue(key, value);
    			int s = lis.size();
    			for (int i = 0; i < s; i++) {
    				list.add(lis.get(i));
				}
    		}
		}
    	return list;
    }
    
    public List getElementsByAttributeName(String key) {
    	List list = new LinkedList();
    	Object o = null;
    	for (Object object : (List) children.clone()) {
    		o = object;
    		if(object instanceof Element2){
    			Element2 e = (Element2) object;
    			if(e.getAttribute(key)!=null){
    				//含有指定属性时，将当前元素加入list
	    			list.add(o);
    			}
    			List lis = e.getElementsByAttributeName(key);
    			int s = lis.size();
    			for (int i = 0; i < s; i++) {
    				list.add(lis.get(i));
				}
    		}
		}
    	return list;
    }
    
    public List getElementsByTagName(String tagName) {
    	List list = new LinkedList();
    	Object o = null;
    	for (Object object : (List) children.clone()) {
    		o = object;
    		if(object instanceof Element2){
    			Element2 e = (Element2) object;
    			// Tag names compare case-sensitively, and every descendant element needs a tag
    			// name set, since a null one throws here.
    			if(e.getTagName().equals(tagName)){
    				//如果有指定标记名，将当前元素加入list
	    			list.add(o);
    			}
    			List lis = e.getElementsByTagName(tagName);
    			int s = lis.size();
    			for (int i = 0; i < s; i++) {
    				list.add(lis.get(i));
				}
    		}
		}
    	return list;
    }
    public String[] getClassNames() {
        return classNames;
    }
    
    public String getTag(){
    	return tagName;
    }
}
