/*
 * Renders a text node's content wrapped in indented HTML comment markers.
 */
package cn.valbetor.tiny.frame.dom;

/**
 * 注释节点
 *
 */
public class CommentNode extends TextNode {
	
	@Override
	public String render() {
		String string = indent(depth)+"<!--";
		return string + getText() + "-->";
	}

}
