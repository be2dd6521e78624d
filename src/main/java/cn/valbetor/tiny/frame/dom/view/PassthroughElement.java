/*
 * An element whose setAttribute behaves exactly like FrameElement's.
 */
package cn.valbetor.tiny.frame.dom.view;

public class PassthroughElement extends FrameElement {
	
	public PassthroughElement() {
	}
	
	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
	}
}
