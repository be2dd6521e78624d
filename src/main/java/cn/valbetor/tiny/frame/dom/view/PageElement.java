/*
 * A page element whose inline style starts as 100% width and height.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.style.CssStyle;

public class PageElement extends FrameElement {
	
	public PageElement() {
		// These defaults have no entry in rulePriorities, so the first prioritised declaration for
		// width or height replaces them.
		if(this.inlineStyle == null) {
			inlineStyle = new CssStyle();
			inlineStyle.setProperty("width", "100%");
			inlineStyle.setProperty("height", "100%");
		}
		
	}
}
