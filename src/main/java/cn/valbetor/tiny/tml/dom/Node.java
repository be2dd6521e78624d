/*
 * Nodes form the tree: each holds a child vector, a parent, both sibling links, its index among
 * its siblings and a map of string attributes. appendChild, insertBefore, removeChild and
 * replaceChild update the vector, the sibling links and the stored indices together, and getPath
 * relies on those indices to name a node by position. Path building climbs parent links and stops
 * below a Document, so the document's own name never appears. The string renderers recurse through
 * the children in order.
 */
package cn.valbetor.tiny.tml.dom;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * dom结构的节点类
 */
public class Node {

	/**
	 * These are the type codes stored in nodeType; Document also uses UNKNOW to mark a structure
	 * hash that has not been set.
	 */
	public static final int COMMENT_NODE = 1;

	public static final int DOCUMENT_TYPE_NODE = 0;

	public static final int ELEMENT_NODE = 2;

	public static final int TEXT_NODE = 3;

	public static final int UNKNOW = -1;

	protected URI baseURI;

	/**
	 * This is the depth value passed to indent, which ignores it.
	 */
	protected int level;

	/**
	 * 下一个节点
	 */
	protected Node nextSibling;

	/**
	 * 节点名称
	 */
	protected String nodeName;

	/**
	 * Starts at -1, the same value as UNKNOW, until setNodeType is called.
	 */
	protected int nodeType = -1;

	protected String nodeValue;

	/**
	 * 属性列表
	 */
	protected HashMap attributes;

	/**
	 * 子节点列表
	 */
	protected Vector<Node> children;

	/**
	 * 声明此节点的文档对象
	 */
	protected Document ownerDocument;

	/**
	 * 父节点
	 */
	protected Node parentNode;

	/**
	 * 上个节点
	 */
	protected Node previousSibling;

	protected String path = "";

	/**
	 * Holds this node's position in its parent's child vector; the tree-changing methods keep it
	 * current, and getPath and insertBefore read it.
	 */
	protected int index = 0;

	public Node() {
		children = new Vector<Node>();
		attributes = new HashMap();
	}

	/**
	 * 追加一个子节点
	 */
	public void appendChild(Node child) {
		// The new child is linked behind the current last child before it is added. Its index is
		// size - 1 after the add, so with two existing children the new one gets index 2; size is
		// at least 1 by then, so the other branch never applies.
		Node lastChild = getLastChild();
		if (lastChild != null) {
			child.previousSibling = lastChild;
			lastChild.nextSibling = child;
		}
		children.add(child);
		int size = children.size();

		child.setIndex(size > 0 ? size - 1 : size);
		child.setParentNode(this);

	}

	/**
	 * 获取node的属性
	 */
	public String getAttribute(String key) {

		return (String) attributes.get(key);
	}

	public HashMap getAttributes() {
		return this.attributes;
	}

	public URI getBaseURI() {
		return this.baseURI;
	}

	public List<Node> getChildNodes() {
		return this.children;
	}
	
	public String getDeepPath() {
		StringBuilder path = new StringBuilder();
		
		
		// Ancestors contribute their indexed getPath form, and only this node's own step leaves
		// out the index: a div under body[1] under tml[0] gives "/tml[0]/body[1]/div".
		if (this.getParentNode() != null
				&& !(this.getParentNode() instanceof Document)) {
			path.append(this.getParentNode().getPath());
		}
		
		path.append("/").append(this.getNodeName());
		return path.toString();
	}

	public Node getFirstChild() {
		if (children.size() > 0) {
			return children.get(0);
		}
		return null;
	}

	public int getIndex() {
		return index;
	}

	public Node getLastChild() {
		if (children.size() > 0) {
			return children.get(children.size() - 1);
		}
		return null;
	}

	public Node getNextSibling() {
		return nextSibling;
	}

	public String getNodeName() {
		return nodeName;
	}

	public int getNodeType() {
		return nodeType;
	}

	public String getNodeValue() {
		return nodeValue;
	}

	public Document getOwnerDocument() {
		return ownerDocument;
	}

	public Node getParentNode() {
		return parentNode;
	}

	public String getPath() {
		StringBuilder path = new StringBuilder();
		// Recursion stops at a null parent or a Document parent: a div with index 2 under body[1]
		// under a top-level tml[0] gives "/tml[0]/body[1]/div[2]".
		if (this.getParentNode() != null
				&& !(this.getParentNode() instanceof Document)) {
			path.append(this.getParentNode().getPath());
		}
		path.append("/").append(this.getNodeName()).append("[")
				.append(this.getIndex()).append("]");
		return path.toString();
	}

	public Node getPreviousSibling() {
		return previousSibling;
	}

	/**
	 * A base node carries no text, so the result is always null here.
	 */
	public String getTextContent() {
		return null;
	}

	public boolean hasAttribute(String nodeName) {

		boolean flag = attributes.containsKey(nodeName);

		return flag;
	}

	public boolean hasAttributes() {

		if (attributes.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean hasChildNodes() {
		if (children.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Nothing is built from level, so every renderer's indentation is an empty string.
	 */
	protected String indent(int level) {
		StringBuilder flag = new StringBuilder();
		return flag.toString();
	}

	public void insertBefore(Node newOne, Node ref) {
		// ref must already be a child of this node with a correct index, because that index picks
		// the insertion slot; a wrong index puts newOne elsewhere or throws.
		children.add(ref.index, newOne);

		// keep the old previous sibling before relinking ref
		Node prevSeiling = ref.previousSibling;

		newOne.parentNode = this;
		newOne.nextSibling = ref;
		ref.previousSibling = newOne;

		if (prevSeiling != null) {
			prevSeiling.nextSibling = newOne;
		}
		newOne.previousSibling = prevSeiling;

		// Every child is renumbered, because all positions after the insert shift by one: with
		// a(0) and b(1), inserting x before b gives a(0), x(1), b(2), and a.nextSibling becomes x.
		for (int i = 0; i < children.size(); i++) {
			children.get(i).index = i;
		}
	}

	public void printPath() {
		StringBuilder path = new StringBuilder();

		for (Node n : children) {
			n.printPath();
		}
	}

	public Node removeChild(Node oldChild) {
		// The list entry is removed, the neighbours are linked to each other, and the later
		// children are renumbered.
		if (children.remove(oldChild)) {
			if (oldChild.previousSibling != null) {
				oldChild.previousSibling.nextSibling = oldChild.nextSibling;
			}
			if (oldChild.nextSibling != null) {
				oldChild.nextSibling.previousSibling = oldChild.previousSibling;
			}
			oldChild.previousSibling = null;
			oldChild.nextSibling = null;
			oldChild.parentNode = null;
			for (int i = 0; i < children.size(); i++) {
				children.get(i).index = i;
			}
		}

		// The node is returned whether or not it was a child; if it was not, its links and parent
		// are left as they were.
		return oldChild;
	}

	public Node replaceChild(Node newChild, Node oldChild) {
		// oldChild must be a child of this node, because its indexOf position places newChild;
		// oldChild's own parent and sibling fields keep their old values.
		newChild.previousSibling = oldChild.previousSibling;
		newChild.nextSibling = oldChild.nextSibling;
		if (oldChild.previousSibling != null) {
			oldChild.previousSibling.nextSibling = newChild;
		}
		if (oldChild.nextSibling != null) {
			oldChild.nextSibling.previousSibling = newChild;
		}

		// The new child takes the old child's position, index and parent.
		int pos = children.indexOf(oldChild);
		children.set(pos, newChild);
		newChild.index = pos;
		newChild.parentNode = this;

		return oldChild;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttributes(HashMap _attrs) {
		// Entries are merged into the existing map: keys already present are overwritten and the
		// others kept. The class array in Element is not rebuilt along this path.
		attributes.putAll(_attrs);
	}

	public void setBaseURI(URI baseURI) {
		this.baseURI = baseURI;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public void setNodeType(int type) {
		this.nodeType = type;
	}

	public void setNodeValue(String _value) {
		this.nodeValue = _value;
	}

	public void setParentNode(Node node) {
		this.parentNode = node;
	}
	

	public String toNodeString() {

		StringBuilder builder = new StringBuilder();

		for (Node child : this.children) {
			// Each child is rendered with toString, not toNodeString.
			builder.append(indent(this.level) + child.toString());
		}

		return builder.toString();
	}

	public String toStructureString() {
		StringBuilder builder = new StringBuilder();

		// Each node writes name[class]/ followed by its children in order: a div with class "a b"
		// holding one p without a class gives "div[a b]/p[]/".
		builder.append(nodeName
				+ "["
				+ (getAttribute("class") != null ? getAttribute("class") : "")
				+ "]" + "/");

		for (Node child : this.children) {
			builder.append(child.toStructureString());
		}
		return builder.toString();
	}

	public String toTMLString() {
		StringBuilder builder = new StringBuilder();

		// Unlike Element, the base version writes no attributes.
		builder.append(indent(level) + "<" + nodeName);

		builder.append(">");

		for (Node n : this.children) {
			builder.append(n.toTMLString());
		}

		builder.append(indent(level) + "</" + nodeName+ ">");

		return builder.toString();
	}
}
