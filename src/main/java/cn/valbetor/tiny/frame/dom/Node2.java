/*
 * Base tree node holding a tag name, attributes, ordered children, parent and sibling links, and a
 * depth used only for indentation when rendering. appendChild is where the links are wired, and
 * render recurses through the children so that a whole subtree prints as nested tags.
 */
package cn.valbetor.tiny.frame.dom;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Node2 {

	/**
	 * 当前节点的标记名(#text是普通文本，#comment是注释，#tml是根文档节点)
	 */
    protected String tagName;
    /**
     * 当前节点的命名空间
     */
    protected String namespace;
    protected URI uri;
    /**
     * 父节点
     */
    protected Node2 parent;
    /**
     * Document 元素
     */
    protected Document2 ownerDocument;
    protected Node2 nextSibling;
    protected Node2 previousSibling;
    
    /**
     * 层次依次递增
     */
    protected int depth;
    /**
     * 各个节点的类型
     */
    protected int nodeType = -1;
    //子节点类型是Node2
    protected Vector<Node2> children = new Vector<Node2>();
    //保存当前节点的属性
    protected HashMap attributes = new HashMap();
    /**
     * 自节点中的值
     */
    protected String value = "";
    
    /**
     * Index of this node within its parent's child list, set by appendChild.
     */
    protected int position = 0;
    
    public Node2() {
    	
	}

    /**
     * 默认渲染普通节点
     */
    public String render() {
    	StringBuilder b = new StringBuilder();
    	b.append(indent(depth)+"<"+tagName);
    	b.append(">\n");
    	for (Node2 cnode : children) {
			b.append(cnode.render()+"\n");
		}
    	b.append(indent(depth)+"</"+tagName+">");
    	return b.toString();
    }
    
    public void setPosition(int i) {
		position = i;
	}
    
    public void appendChild(Node2 node) {
    	// The previous last child and the new node are linked both ways before the add, so the new
    	// node's position equals its index, for example 0 for the first child.
    	Node2 last = this.getLastChild();
		if (last != null) {
			node.previousSibling = last;
			last.nextSibling = node;
		}
		node.setPosition(children.size());
		children.add(node);
		
    		node.setParent(this);
    }
    
    public void setAttribute(String key,String value) {
    	// A repeated key replaces the earlier value.
    	attributes.put(key, value);
    }

    public void setUri(URI uri){
    	this.uri = uri;
    }
    public void addAttributes(HashMap a) {
    	attributes.putAll(a);
    }
    public void setDepth(int n) {
    	depth = n;
    }
    public void setParent(Node2 p) {
        parent = p;
    }
    protected String indent(int depth2) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < depth2; i++) {
			// Four spaces per level, so depth 2 gives eight spaces; zero or negative depth gives
			// an empty string.
			b.append("    ");
		}
		return b.toString();
	}
    public void setNodeType(int ntype) {
    	nodeType = ntype;
    }
    
    public void setTagName(String name) {
    	// Surrounding whitespace is removed, and a null name throws NullPointerException.
    	tagName = name.trim();
    }

    public void setNamespace(String name) {
    	namespace = name;
    }
    /**
     * 判断当前节点是否含属性值
     */
    public boolean hasAttributes() {
		return attributes.size()>0;
	}
    /**
     * 获取对应key的value值
     */
    public String getAttribute(String key) {
        // Returns null when the key is absent.
        return (String) attributes.get(key);
    }
    public URI getUri() {
		return uri;
	}
    public Document2 getOwnerDocument() {
    	return ownerDocument;
    }

    public List<Node2> getChildren(){
    	// Returns the live child vector, so edits made through it bypass the sibling and position
    	// wiring of appendChild.
    	return children;
    }

    public Node2 getParent() {
    	return parent;
    }
    public Node2 getLastChild() {
    	return (children.size()>0) ? children.get(children.size()-1) : null;
    }
    public String getTagName() {
    	return tagName;
    }
    public String getNamespace() {
    	return namespace;
    }
    public int getNodeType() {
    	return nodeType;
    }
   
}
