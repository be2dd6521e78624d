/*
 * A tab bar element whose inline style starts as 100% width and height.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.style.CssStyle;

public class TabBarElement extends FrameElement {
	
	public TabBarElement() {
		if(this.inlineStyle == null) {
			inlineStyle = new CssStyle();
			inlineStyle.setProperty("width", "100%");
			inlineStyle.setProperty("height", "100%");
		}
	}
}
