/*
 * Builds a FrameDocument tree from tokenizer callbacks by keeping a stack of open nodes.
 * startDocument must run first: it creates the document that every later callback uses to create
 * nodes, and it pushes that document as the root of the stack. startTag and startComment push a
 * node, text attaches at once to whatever is on top, and endTag and endComment pop the top and
 * append it to the node beneath. Because a node is appended to its parent only when it closes,
 * children are always appended before their parent is appended, so each subtree is complete when
 * FrameElement.appendChild builds its view.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.d.TokenHandler;
import cn.valbetor.tiny.frame.dom.CommentNode;
import cn.valbetor.tiny.frame.dom.Document2;
import cn.valbetor.tiny.frame.dom.Element2;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.dom.TextNode;

import java.net.URISyntaxException;
import java.util.Stack;

public class DomBuilder implements TokenHandler {

    /**
     * Null until startDocument runs, so any callback before it fails on a null document.
     */
    private FrameDocument document;
    /**
     * The document sits at the bottom, and the element or comment currently being filled is on
     * top.
     */
    private Stack<Node2> openNodes = new Stack<Node2>();
    /**
     * Counts the open elements and comments, not the document, and is stored as each new node's
     * depth: a child of the root gets 0, and its child gets 1.
     */
    private int nodeCount = 0;
    private boolean inComment = false;
    private TinyFrameContext context;
    
    public DomBuilder(TinyFrameContext ctx) {
    	this.context = ctx;
    }
    
    public Document2 getDocument() {
        return document;
    }
    
    /**
     * The element is created but not yet attached; endTag attaches it once its children and
     * attributes are in place.
     */
    public void startTag(String tagName) {
        Element2 e = document.createElement(tagName);
        
        e.setTagName(tagName);
        e.setNodeType(2);
        e.setNamespace(null);
        e.setDepth(nodeCount);
        openNodes.push(e);
        nodeCount++;
    }
    
    /**
     * Attributes apply to the node on top of the stack, so they must arrive after startTag and
     * before any child tag; on a comment they are dropped.
     */
    public void attribute(String name, String value) {
        Node2 e = openNodes.peek();
        if (e instanceof Element2) {
            ((Element2) e).setAttribute(name.trim(), value);
        }
    }

    @Override
    public void startDocument() {
        // Takes its URI from the context's base URL; if that URL cannot be turned into a URI, the
        // error is printed and the document has no URI set.
        document = new FrameDocument();
        document.setTagName("#document");
        try {
			document.setUri(this.context.getBaseURL().toURI());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
        document.setContext(this.context);
        openNodes.push(document);
    }

    /**
     * The popped node is cast to FrameElement, so an endTag that arrives while a comment is on top
     * fails with a ClassCastException.
     */
    @Override
    public void endTag(String tagName) {
    	FrameElement current = (FrameElement)openNodes.pop();
        Node2 parent = openNodes.peek();
        if (parent != null) {
            parent.appendChild(current);
            // hook the parent to the child
            current.setParent(parent);
        }
        nodeCount--;
    }

    @Override
    public void endDocument() {
    }

    /**
     * Text is never pushed, so it cannot hold children; inside a comment its rendered form is
     * appended to the comment's text and no text node is added to the tree.
     */
    @Override
    public void text(String s) {
        TextNode t = document.createTextNode(s);
        t.setTagName("#text");
        t.setNodeType(3);
        Node2 parent = openNodes.peek();
        if (parent != null && parent instanceof CommentNode) {
            ((CommentNode) parent).appendText(t.render());
        } else if (parent != null) {
            parent.appendChild(t);
            // hook the parent to the child
            t.setParent(parent);
        }
    }

    @Override
    public void startComment() {
        inComment = true;
        CommentNode comment = new CommentNode();
        comment.setTagName("#comment");
        // Comments use node type 1, beside 2 for elements and 3 for text, and they are kept out of
        // the element-only walks in FrameElement.
        comment.setNodeType(1);
        comment.setDepth(nodeCount);
        openNodes.push(comment);
        nodeCount++;
    }

    @Override
    public void endComment() {
        inComment = false;
        // Unlike endTag, the comment's parent reference is not set here.
        Node2 comment = openNodes.pop();
        Node2 parent = openNodes.peek();
        if (parent != null) {
            parent.appendChild(comment);
        }
        nodeCount--;
    }

}
