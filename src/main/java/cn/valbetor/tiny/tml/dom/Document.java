/*
 * Document is the root of the tree and is its own owner document. Besides the child tree, it keeps
 * separate lists of script, style and plain nodes, which callers fill through the add methods. It
 * also holds a structure hash code that stays UNKNOW until setStructureHashCode is called. It
 * creates unattached elements and text nodes, takes the first tml element as the document element,
 * and renders by joining its children's output with newlines.
 */
package cn.valbetor.tiny.tml.dom;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class Document extends Element {

	protected Vector<Node> plainElements = new Vector<Node>();

	protected List<Element> scriptElements = new LinkedList<Element>();
	protected List<Element> styleElements = new LinkedList<Element>();

	protected int structureHashCode = UNKNOW;

	public Document() {
		super();
		this.ownerDocument = this;
	}

	public void addScriptElement(Element element) {
		this.scriptElements.add(element);
	}

	public void addStyleElement(Element element) {
		this.styleElements.add(element);
	}

	public void addToPlainElementList(Node n) {
		this.plainElements.add(n);
	}

	public Element createElement(String tagName) {

		Element elem = new Element();
		elem.setNodeName(tagName);
		elem.setNodeType(ELEMENT_NODE);
		// The document's attributes are copied into the new element's own map with putAll, so
		// later changes to one map do not reach the other; the element is not added to the tree.
		elem.setAttributes(this.attributes);
		return elem;

	}

	public TextNode createTextElement(String content) {
		TextNode tnode = new TextNode();
		tnode.setNodeName("#text");
		tnode.setNodeType(TEXT_NODE);
		tnode.appendText(content);
		return tnode;
	}

	public Node getDocumentElement() {

		// The search runs depth first in child order, so this is the first tml element in document
		// order; with none, get(0) on the empty list throws IndexOutOfBoundsException.
		List<Element> tmlList = this.getElementsByTagName("tml");

		Node docElem = tmlList.get(0);

		return docElem;
	}

	@Override
	public Element getElementById(String id) {
		return super.getElementById(id);
	}
	
	/**
	 * Returns the live vector, so callers see and can change the same list that
	 * addToPlainElementList fills.
	 */
	public Vector getPlainElementsList() {
		return plainElements;
	}

	public List<Element> getScriptElements() {
		return scriptElements;
	}

	public int getStructureHashCode() {
		return structureHashCode;
	}

	public List<Element> getStyleElement() {
		return styleElements;
	}

	public void removeFromPlanElementList(Node n) {
		this.plainElements.remove(n);
	}

	public void setStructureHashCode(int structureHashCode) {
		this.structureHashCode = structureHashCode;
	}

	@Override
	public String toNodeString() {
		StringBuilder builder = new StringBuilder();
		for (Node child : this.children) {
			builder.append(indent(level) + child.toNodeString() + "\n");
		}
		return builder.toString();
	}

	@Override
	public String toTMLString() {
		StringBuilder builder = new StringBuilder();
		for (Node child : this.children) {
			builder.append(indent(level) + child.toTMLString() + "\n");
		}
		return builder.toString();
	}
}
