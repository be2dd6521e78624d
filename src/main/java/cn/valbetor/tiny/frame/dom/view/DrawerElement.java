/*
 * Sends appended children to the superclass's addChildDirect instead of the inherited appendChild.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.dom.Node2;

/**
 * 侧拉框element
 */
public class DrawerElement extends FrameElement {
    
	@Override
	public void appendChild(Node2 node) {
		super.addChildDirect(node);
	}
}
