/*
 * An element whose children are stored without going through the view-building step that
 * FrameElement runs when a child is appended.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.dom.Node2;

public class DirectChildElement extends FrameElement{
	

	
	@Override
	public void appendChild(Node2 c) {
        // addChildDirect only links the child into the tree, so no Box2 is built and script or
        // style children are not registered with the document.
        super.addChildDirect(c);
	}
}
