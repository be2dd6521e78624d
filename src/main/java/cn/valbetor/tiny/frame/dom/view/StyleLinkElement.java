/*
 * A stylesheet element that asks the context to load a style sheet once an href or src attribute
 * is set.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.frame.TinyFrameContext;

import java.net.URI;
import java.net.URISyntaxException;

public class StyleLinkElement extends FrameElement {
	protected int styleIndex = -1;
	
	
	public boolean hasStyleIndex() {
		return styleIndex != -1;
	}
	
	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		// Either name triggers a load, matched without regard to case; an invalid URI is printed
		// and the style index stays as it was.
		if(name.toLowerCase().equals("href") || name.toLowerCase().equals("src")) {
			TinyFrameContext ctx = ((FrameDocument)ownerDocument).getContext();
			try {
				ctx.loadStyleSheet(new URI(value), this);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	public void setStyleIndex(int index) {
		this.styleIndex = index;
	}
}
