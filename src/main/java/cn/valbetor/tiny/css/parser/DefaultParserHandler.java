/*
 * Builds a StyleSheet from the parser's callbacks. onStart creates the sheet, and each onSelector
 * starts a new rule and adds it to the sheet right away. Each onPropertyName starts a declaration,
 * onPropertyValue appends to it, and onDeclarationEnd attaches it to the current rule. The calls
 * must come in that order: a value or declaration end before any property name, or a property name
 * before any selector, uses a null field.
 */
package cn.valbetor.tiny.css.parser;

import cn.valbetor.tiny.css.Declaration;
import cn.valbetor.tiny.css.Rule;
import cn.valbetor.tiny.css.Selector;
import cn.valbetor.tiny.css.StyleSheet;

public class DefaultParserHandler implements  ParserHandler{

	private StyleSheet styleSheet;
	
	private Rule currentRule;
	
	private Declaration currentDeclaration;
	
	private final String tag ="DefaultParserHandler";
	
	private String sheetName="";
	
	public DefaultParserHandler(String name){
		this.sheetName = name;
	}
	
	public StyleSheet getStyleSheet(){
		
		return styleSheet;
	}
	
	@Override
	public void onSelector(Selector selector) {
		
		// The rule enters the sheet before its declarations arrive; declarations are added to the
		// same object later.
		currentRule =new Rule();
		currentRule.addSelector(selector);
		styleSheet.addRule(currentRule);
	}

	@Override
	public void onComment(String comment) {
		
	}

	@Override
	public void onStart() {

		// Must run before onSelector, since the sheet is created only here; calling onStart again
		// drops the earlier sheet.
		styleSheet = new StyleSheet(sheetName);
		
	}

	@Override
	public void onPropertyName(String name) {
		// The declaration is not part of the rule yet; it is attached only in onDeclarationEnd.
		currentDeclaration = new Declaration(currentRule);
		currentDeclaration.setPropertyName(name);
		
	}

	@Override
	public void onEnd() {
		
	}

	@Override
	public void onPropertyValue(String value) {
		currentDeclaration.addValue(value);
	}

	@Override
	public void onBlockStart() {
		
	}

	@Override
	public void onBlockEnd() {
		
	}

	@Override
	public void onDeclarationEnd() {
		
		// Adds whatever declaration is current, so each semicolon must follow its own
		// onPropertyName.
		currentRule.addDeclaration(currentDeclaration);
	}
	
	

}
