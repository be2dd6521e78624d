/*
 * Leaf node that accumulates text across appendText calls and renders it after its depth
 * indentation, with no tags.
 */
package cn.valbetor.tiny.frame.dom;

public class TextNode extends Node2 {
	/**
	 * 文本节点存放文本数据
	 */
	protected StringBuilder text = new StringBuilder();
	
	@Override
	public String render() {
		return indent(depth) + getText();
	}
	/**
	 * 向text中添加文本
	 */
	public void appendText(String t) {
		text.append(t);
		setNamespace(namespace);
	}
	/**
	 * 获取text内容
	 */
	public String getText() {
		return text.toString();
	}

}
