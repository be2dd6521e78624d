/*
 * Flattens the text inside an element tree into a list of TextItem lines for the RcText
 * renderable. A fresh list is filled by walking children depth-first in document order, recursing
 * into nested TextElement children so their items name that child as owner, while other child
 * elements become placeholder items. The renderable-facing calls do nothing without a renderable.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.css.render.CSSProperties;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.ui.RcText;
import cn.valbetor.tiny.ui.TextItem;

import java.util.LinkedList;
import java.util.Queue;

public class TextElement extends TmlElement {

	/**
	 * 标签内的所有文本行，由标签内部的子标签遍历取得。
	 */
	protected LinkedList<TextItem> lines = new LinkedList<TextItem>();

	/**
	 * 构造函数
	 */
	public TextElement() {
		/* 默认设置行高为5px */
		if (this.cssProperties == null) {
			this.cssProperties = new CSSProperties();
			this.cssProperties.setPropertyValue("line-height", "5");
		}
	}

	/**
	 * 遍历从多个子标签或文本标签中取得的内容
	 * 
	 * @param root
	 */
	public LinkedList<TextItem> buildLines(final TextElement root) {
		// Replacing the list rather than clearing it leaves a list returned by an earlier call
		// with its old items.
		lines = new LinkedList<TextItem>();

		collectLines(this, lines, root);

		return lines;
	}

	/**
	 * 重新计算文本节的行。
	 */
	public void recalculateLines() {
		if (renderable != null) {
			((RcText) this.renderable).reCalculateLines();
		}
	}

	/**
	 * 递归地收集文本节。
	 * 
	 * @param parent
	 * @param queue
	 * @param root
	 */
	protected void collectLines(final TextElement parent, final Queue queue, final TextElement root) {

		// Example: children " Hi ", a TextElement holding "you" and another element give ("Hi",
		// this), ("you", child) and (null, this, placeholder), all with the same root.
		for (final Node node : getChildNodes()) {
			// 3 为文本节点，2 为元素节点
			if (node.getNodeType() == 3) {
				// Trimming runs before "&nbsp;" is replaced, so spaces coming from "&nbsp;" at the
				// edges are kept.
				final String text = ((TextNode) node).getRawText().trim().replaceAll("&nbsp;", " ");
				// A whitespace-only text node still adds an item, with empty text.
				queue.add(new TextItem(parent, text, false, root));
			} else if (node.getNodeType() == 2) {
				if (node instanceof TextElement) {
					final TextElement item = (TextElement) node;
					// The child passes itself as parent, so items from its text are owned by it
					// rather than by this element.
					item.collectLines(item, queue, root);
				} else {
					queue.add(new TextItem(parent, null, true, root));
				}
			}
		}

	}

	/**
	 * 标记这个文本节,标记它有子<a>节。
	 */
	public void markTag() {
		if (renderable != null) {
			((RcText) renderable).iHaveATag();
		}
	}

}
