/*
 * Builds a Stylesheet from callbacks in the order SelectorTreeBuilder fires them. onStart creates
 * the sheet, and each onSelector opens a new rule and adds it at once. A property name and its
 * values fill a declaration, and onDeclarationEnd attaches it to the current rule.
 */
package cn.valbetor.tiny.frame.selector.parse;

import cn.valbetor.tiny.frame.selector.Declaration2;
import cn.valbetor.tiny.frame.selector.Rule2;
import cn.valbetor.tiny.frame.selector.Selector;
import cn.valbetor.tiny.frame.selector.Stylesheet;

/**
 * Default ParserHandler implemention
 * 
 */
public class DefaultParserHandler implements ParserHandler {

	private Stylesheet stylesheet;
	private Rule2 rule;
	private Declaration2 declaration;
	private final String name = "DefaultParserHandler";

	public DefaultParserHandler() {

	}
	
	public Stylesheet getStylesheet() {
		return this.stylesheet;
	}

	@Override
	public void onSelector(Selector s) {
		// The rule is created here, so a declaration that arrives before any selector has no rule
		// to join.
		this.rule = new Rule2();
		this.rule.setSelector(s);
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
		this.declaration = new Declaration2(this.rule);
		this.declaration.setName(name);
	}

	@Override
	public void onEnd() {

	}

	@Override
	public void onPropertyValue(String value) {
		// Needs a preceding onPropertyName; each call appends one more value piece.
		this.declaration.addValue(value);
	}

	@Override
	public void onBlockStart() {

	}

	@Override
	public void onBlockEnd() {

	}

	@Override
	public void onDeclarationEnd() {
		this.rule.addDeclaration(declaration);
	}

}
