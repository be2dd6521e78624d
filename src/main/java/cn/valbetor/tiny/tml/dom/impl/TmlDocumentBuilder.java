/*
 * Builds a TmlDocument tree from parser callbacks, using a stack whose bottom is the document.
 * Start tags and comment starts push a node and raise depth, which becomes the node's level; the
 * matching end callback pops it and appends it to the node now on top, so children are attached
 * before their parent is. onDocumentStart must run before tag, text or comment callbacks, since
 * they rely on the document and stack it sets up.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.CommentNode;
import cn.valbetor.tiny.tml.dom.Document;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.tml.parser.ParseHandler;

import java.net.URISyntaxException;
import java.util.Stack;

public class TmlDocumentBuilder implements ParseHandler {

	private TmlDocument document;
	private Stack<Node> nodeStack = new Stack<Node>();
	/**
	 * Level given to the next node opened: 0 for direct children of the document.
	 */
	private int depth = 0;
	private boolean inComment = false;
	private TinyContext context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public TmlDocumentBuilder(TinyContext context) {
		this.context = context;
	}

	/**
	 * 取得构造完成的 TML 文档。 如果还没有读取TML文档，就返回 null。
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * 开始标签
	 * 
	 * @param name
	 */
	@Override
	public void onTagStart(String name) {
		// Example: <a><b></b></a> gives a level 0 and b level 1; b is appended to a when it ends,
		// then a to the document, and depth returns to 0.
		Element element = document.createElement(name);

		element.setNodeName(name);
		element.setNodeType(2);

		// 元素节点的值为空
		element.setNodeValue(null);
		element.setLevel(depth);
		nodeStack.push(element);
		depth++;
	}

	/**
	 * 属性
	 * 
	 * @param name
	 * @param value
	 */
	@Override
	public void onAttribute(String name, String value) {
		// Attributes go to whatever is on top, so they must arrive after this element's onTagStart
		// and before its onTagEnd.
		Node element = nodeStack.peek();

		if (element instanceof Element) {
			((Element) element).setAttribute(name.trim(), value);
		}
	}

	/**
	 * 开始文档
	 */
	@Override
	public void onDocumentStart() {
		document = new TmlDocument();
		document.setNodeName("#document");
		try {
			// If the base URL cannot become a URI, the stack trace is printed, the base URI is not
			// set, and building continues.
			document.setBaseURI(context.getBaseURL().toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		document.setContext(context);

		nodeStack.push((Node) document);
	}

	/**
	 * 结束标签。
	 */
	@Override
	public void onTagEnd(String name) {
		// The cast needs an element on top; a comment still open at this point makes it throw
		// ClassCastException.
		TmlElement element = (TmlElement) nodeStack.pop();
		Node parent = nodeStack.peek();

		if (parent != null) {
			parent.appendChild(element);
			((Node) element).setParentNode((Node) parent);
		}

		depth--;
	}

	/**
	 * 结束文档
	 */
	@Override
	public void onDocumentEnd() {
	}

	/**
	 * 文本节点
	 * 
	 * @param text
	 */
	@Override
	public void onText(String text) {
		TextNode textElement = document.createTextElement(text);

		textElement.setNodeName("#text");
		textElement.setNodeType(3);

		Node node = nodeStack.peek();
		// Text inside a comment is added to it as its TML string instead of becoming a child node.
		if (node != null && node instanceof CommentNode) {
			((CommentNode) node).appendText(textElement.toTMLString());
		} else if (node != null) {
			node.appendChild(textElement);
			((Node) textElement).setParentNode(node);
		}
	}

	/**
	 * 注释节点开始
	 */
	@Override
	public void onCommentStart() {
		inComment = true;

		CommentNode element = new CommentNode();

		element.setNodeName("#comment");
		// Type 1 marks comments here, beside 2 for elements and 3 for text.
		element.setNodeType(1);
		element.setLevel(depth);
		nodeStack.push((Node) element);
		depth++;
	}

	/**
	 * 注释节点结束
	 */
	@Override
	public void onCommentEnd() {
		inComment = false;

		Node node = nodeStack.pop();
		Node parent = nodeStack.peek();

		if (parent != null) {
			// Unlike onTagEnd, this does not also set the comment's parent node.
			parent.appendChild(node);
		}

		depth--;
	}

}
