/*
 * Builds a Stylesheet from callbacks in the order CssTokenizer fires them. onBlockStart creates
 * the rule and the block's declarations are attached to it. onSelector then sets the selector and
 * adds the finished rule to the sheet.
 */
package cn.valbetor.tiny.frame.selector.parse.css;

import cn.valbetor.tiny.frame.selector.Declaration2;
import cn.valbetor.tiny.frame.selector.Rule2;
import cn.valbetor.tiny.frame.selector.Selector;
import cn.valbetor.tiny.frame.selector.Stylesheet;
import cn.valbetor.tiny.frame.selector.parse.ParserHandler;

/**
 * QuickParserHandler implemention
 * 
 */
public class QuickParserHandler implements ParserHandler {

	private Stylesheet stylesheet;
	private Rule2 rule;
	private Declaration2 declaration;
	private final String name = "QuickParserHandler";

	public QuickParserHandler() {

	}

	public Stylesheet getStylesheet() {
		return this.stylesheet;
	}

	@Override
	public void onSelector(Selector s) {
		// Needs a prior onBlockStart. The rule is added only after its selector is set, so the
		// class-rule check in Stylesheet sees it.
		rule.setSelector(s);
		stylesheet.addRule(rule);
	}

	@Override
	public void onComment(String s) {

	}

	@Override
	public void onStart() {
		stylesheet = new Stylesheet();
	}

	@Override
	public void onPropertyName(String name) {
		declaration = new Declaration2(rule);
		declaration.setName(name);
	}

	@Override
	public void onEnd() {

	}

	@Override
	public void onPropertyValue(String value) {
		declaration.addValue(value);
	}

	@Override
	public void onBlockStart() {
		rule = new Rule2();
	}

	@Override
	public void onBlockEnd() {

	}

	@Override
	public void onDeclarationEnd() {
		// Attaches the declaration most recently started by onPropertyName to the rule opened at
		// onBlockStart.
		rule.addDeclaration(declaration);
	}
}
