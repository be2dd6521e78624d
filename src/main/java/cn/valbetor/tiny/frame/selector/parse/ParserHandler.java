/*
 * Callbacks a CSS parser fires as it reads a stylesheet; implementations build rules and
 * declarations from the order of calls.
 */
package cn.valbetor.tiny.frame.selector.parse;

import cn.valbetor.tiny.frame.selector.Selector;

/**
 * CSS parser handler
 * 
 */
public interface ParserHandler {

	void onSelector(Selector s);

	void onComment(String s);

	void onStart();

	void onPropertyName(String name);

	void onEnd();

	void onPropertyValue(String value);

	void onBlockStart();

	void onBlockEnd();

	void onDeclarationEnd();
}
