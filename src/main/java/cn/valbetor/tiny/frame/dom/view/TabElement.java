/*
 * A tab element that fills its parent by default and whose children get no views of their own.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.style.CssStyle;

public class TabElement extends FrameElement {
	
	public TabElement() {
		super();
		// Like the page defaults, this width and height can be replaced by any prioritised
		// declaration.
		if(this.inlineStyle == null) {
			inlineStyle = new CssStyle();
			inlineStyle.setProperty("width", "100%");
			inlineStyle.setProperty("height", "100%");
		}
	}
	
	@Override
	public void appendChild(Node2 c) {
        // Children skip buildChildView, and attachViewAt stops at tab elements, so content inside
        // a tab is neither built nor attached here.
        super.addChildDirect(c);
	}
}
