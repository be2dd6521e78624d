/*
 * Receives parse events from SelectorParser in token order: onStart first and onEnd when the
 * tokens run out. Between them each selector is followed by onBlockStart, then property names,
 * values and declaration ends, then onBlockEnd; comments are passed through as they occur.
 */
package cn.valbetor.tiny.css.parser;

import cn.valbetor.tiny.css.Selector;

public interface ParserHandler {

	public void onComment(String comment);

	public void onSelector(Selector selector);
	
	public void onStart();

	public void onEnd();
	
	public void onPropertyName(String propertyName);
	
	public void onPropertyValue(String propertyValue);
	
	public void onBlockStart();
	
	public void onBlockEnd();
	public void onDeclarationEnd();
	
}
