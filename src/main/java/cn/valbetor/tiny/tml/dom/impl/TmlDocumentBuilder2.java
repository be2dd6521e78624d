/*
 * Builds a TmlDocument from parser callbacks by keeping open nodes on a stack. onDocumentStart
 * pushes a root "inner" element; each start tag pushes a new element from the source document,
 * attributes and text go to the top of the stack, and each end tag pops an element and appends it
 * to its parent. onDocumentEnd stores a hash of the finished tree's structure string on the
 * document.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.tml.dom.CommentNode;
import cn.valbetor.tiny.tml.dom.Document;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.tml.parser.ParseHandler;

import java.util.Stack;

/**
 * 用解析回调构建DOM树
 */
public class TmlDocumentBuilder2 implements ParseHandler {

    private TmlDocument document;
    private Stack<Node> nodeStack = new Stack<Node>();
    private Stack<Node> pendingStack = new Stack<Node>();
    /**
     * Number of tags open below the root; becomes the level of the next element started.
     */
    private int depth = 0;

    private boolean structureDone = false;
    private int count = 0;
    private Document sourceDocument;

    public TmlDocumentBuilder2(Document doc) {
        sourceDocument = doc;
    }

    public TmlDocument getDocument() {
        return document;
    }

    @Override
    public void onTagStart(String tagName) {

        Element el = sourceDocument.createElement(tagName);

        el.setNodeName(tagName);
        el.setNodeType(2);
        el.setNodeValue(null);
        // Top-level tags get level 0, their children 1, and so on, since depth is read before it
        // is incremented.
        el.setLevel(depth);

        nodeStack.push(el);

        depth++;
    }

    @Override
    public void onAttribute(String key, String value) {

        
        // Attributes always apply to the tag most recently started and not yet closed.
        Node n = nodeStack.peek();
        if (n instanceof Element) {
            ((Element) n).setAttribute(key.trim(), value);
        }
    }

    @Override
    public void onDocumentStart() {

        // The root stays at the bottom of the stack so every top-level tag has a parent to be
        // appended to.
        TmlElement rootElement = new TmlElement();
        rootElement.setNodeName("inner");
        rootElement.setNodeType(2);
        rootElement.setOwnerDocument(sourceDocument);

        document = new TmlDocument();
        document.setDocumentElement(rootElement);
        document.setNodeName("#document");
        
        nodeStack.push(rootElement);
    }

    @Override
    public void onTagEnd(String tagName) {

        // The closing tagName is not compared with the popped element, so the innermost open
        // element is always closed. An element joins its parent only here, after its own
        // attributes and children are complete.
        TmlElement el = (TmlElement) nodeStack.pop();

        // Stack.peek throws EmptyStackException on an empty stack, so this depends on the root
        // pushed in onDocumentStart.
        Node n = nodeStack.peek(); // should always has a node
        if (n != null) {
            
            n.appendChild(el);
        }

        depth--;
    }

    @Override
    public void onDocumentEnd() {
        // Must run after all tags are closed so the structure string covers the whole tree.
        document.setStructureHashCode(document.getDocumentElement().toStructureString().hashCode());
    }

    @Override
    public void onText(String txt) {

        TextNode el = sourceDocument.createTextElement(txt);

        el.setNodeName("#text");
        el.setNodeType(3);

        // Inside a comment node the text is appended as its TML string, not as a child node.
        Node n = nodeStack.peek();
        if( n != null && n instanceof CommentNode){
        	((CommentNode)n).appendText(el.toTMLString());
		}else if (n != null) {
            n.appendChild(el);
        }
    }

	@Override
	public void onCommentStart() {
	}

	@Override
	public void onCommentEnd() {
	}

}
