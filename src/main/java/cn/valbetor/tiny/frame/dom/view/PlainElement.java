/*
 * An element with no behaviour of its own beyond FrameElement.
 */
package cn.valbetor.tiny.frame.dom.view;

public class PlainElement extends FrameElement {
	public PlainElement() {
	}
}
