/*
 * A script element that starts loading its source through the context as soon as a src attribute
 * is set.
 */
package cn.valbetor.tiny.frame.dom.view;

import java.net.URI;
import java.net.URISyntaxException;

public class ScriptElement extends FrameElement {
	/**
	 * -1 means no index has been assigned, which is what hasScriptIndex tests.
	 */
	protected int scriptIndex = -1;
	
	
	public boolean hasScriptIndex() {
		return scriptIndex != -1;
	}
	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		// The attribute name is matched without regard to case. When the value is not a valid URI,
		// the error is printed, nothing is loaded and the index is set to 1.
		if(name.toLowerCase().equals("src")) {
			try {
				((FrameDocument)ownerDocument).getContext().loadScript(new URI(value), this);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				setScriptIndex(1);
			}
			
		}
	}
	
	public void setScriptIndex(int index) {
		this.scriptIndex = index;
	}

	/**
	 * Keeps the loaded source where FrameDocument.runScripts reads it.
	 */
	public void setScriptText(String text) {
		setNamespace(text);
	}
}
