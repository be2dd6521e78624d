/*
 * Turns a token list into handler callbacks in a single pass. Simple selectors go onto one stack
 * and combinator tokens onto another. When a token of type 5 arrives, the pending combinators are
 * applied, the finished selector goes to onSelector, and onBlockStart follows. Property names,
 * values, semicolons, closing braces and comments are passed straight to the handler. position
 * advances with every token read, so one instance parses its list only once.
 */
package cn.valbetor.tiny.css.parser;

import cn.valbetor.tiny.css.ChildSelector;
import cn.valbetor.tiny.css.ClassSelector;
import cn.valbetor.tiny.css.DescendantSelector;
import cn.valbetor.tiny.css.IdSelector;
import cn.valbetor.tiny.css.PseudoSelector;
import cn.valbetor.tiny.css.Selector;
import cn.valbetor.tiny.css.SelectorGroup;
import cn.valbetor.tiny.css.TypeSelector;
import cn.valbetor.tiny.css.lexer.Token;

import java.util.List;
import java.util.Stack;

public class SelectorParser {

	private  int position=0;
	private List<Token> tokens;
	private ParserHandler handler;

	public SelectorParser(List<Token> tokens ,ParserHandler handler) {

		this.tokens=tokens;
		this.handler=handler;
	}

	/**
	 * Returns null once all tokens are used, which ends the parse loop.
	 */
	private Token nextToken() {

		if (position >= tokens.size()) return null;
		return tokens.get(position++);
	}

	public void parse(){

 
		handler.onStart();


		//selector 堆栈
		Stack<Selector> seletorStack =new Stack<Selector>();  
		//组合符号堆栈: 100 组, 101 后代, 102 子代, 104 伪类
		Stack<Token> _stack = new Stack<Token>();

		Token token=null;
		
		while (true) {

			token = nextToken();
			
			if(token==null){
				handler.onEnd();
				break;
			}
			
			// Combinators are stacked here and applied when token type 5 is reached; those pending
			// before a group token are applied when the group token arrives.
			if(token.type==100){
				// Stops at an earlier group token so that "a b,c" first joins "a b" into one
				// descendant selector before the comma is stacked.
				while (!_stack.isEmpty() && _stack.peek().type!=100) {
					Token op = _stack.pop();
					// The stack is last-in-first-out, so the right operand comes off first.
					Selector right = seletorStack.pop();
					Selector left = seletorStack.pop();
					if(op.type==101){
						DescendantSelector sel = new DescendantSelector(left , right);
						sel.type=4;
						seletorStack.push(sel);
					}else if(op.type==102){
						ChildSelector sel = new ChildSelector(left , right);
						sel.type=5;
						seletorStack.push(sel);
					}else{
						PseudoSelector sel = new PseudoSelector(left , right);
						sel.type=3;
						seletorStack.push(sel);
					}
				}
			}
			// Combinators are kept until their operands exist; they are not applied when read.
			if(token.type==101 
					|| token.type==102 
					|| token.type==104 
					|| token.type==100){
				_stack.push(token);
				continue;
			}
			
			
			
			//每一个Selector begin
			if(token.type==7 ){
				
				
				
				//class选择器
				if(token.text.startsWith(".")){
					
					// substring(1) removes the leading dot: ".btn" gives value "btn".
					ClassSelector cs = new ClassSelector(token.text.substring(1)); 
					seletorStack.push(cs);
					continue;
				}
				
				//ID选择器
				if(token.text.startsWith("#")){
					
					IdSelector cs = new IdSelector(token.text.substring(1)); 
					seletorStack.push(cs);
					continue;
				}
				
				//元素选择器
				TypeSelector ts = new TypeSelector(token.text); 
				seletorStack.push(ts);
				continue;
				
				
			}
			if(token.type==5 ){
				
				
				//多种规则放一起的情况 div ,span
				while (!_stack.isEmpty()) {
					
					token = _stack.pop();
					
					
					//后代规则
					if(token.type==101){
						
						// For "div span" the right operand is span and the left is div, giving the
						// selector text "div span".
						Selector right = seletorStack.pop();
						Selector left = seletorStack.pop();
						DescendantSelector sel = new DescendantSelector(left , right);
						sel.type=4;
						seletorStack.push(sel);
						continue;
					}
					//子代规则
					if(token.type==102){
						Selector right = seletorStack.pop();
						Selector left = seletorStack.pop();
						ChildSelector sel = new ChildSelector(left , right);
						sel.type=5;
						seletorStack.push(sel);
						continue;
					}
					
					//PseudoSelector
					//div:active
					if(token.type==104 ){
						
						Selector right = seletorStack.pop();
						Selector left = seletorStack.pop();
						PseudoSelector sel = new PseudoSelector(left , right);
						sel.type=3;
						seletorStack.push(sel);
						continue;
					}
					if(token.type==100){//div,span
						SelectorGroup sg = new SelectorGroup();
						// Takes every selector left on the stack, in pop order. For "a,b" the
						// children become [b, a] and the text "b,a".
						while (!seletorStack.isEmpty()) {
							
							Selector  smp = seletorStack.pop();
							sg.add(smp);
						}
						sg.type=6;
						
						seletorStack.push(sg);
						continue;
					}
					
					
				}
				
				// The top of the stack is the finished selector for this rule.
				handler.onSelector(seletorStack.pop());
				
				// Type 5 ends the selector, so the block of declarations begins here.
				handler.onBlockStart();
				continue;
			}
			
			///////////////////selector end////////////////
			
			
			//花括号结束
			if(token.type==6){
				// A closing brace ends the rule's block; the next type 7 token starts a new
				// selector.
				handler.onBlockEnd();
				continue;
			}
			
			//分号,一条声明结束
			if(token.type==8){
				// Ends the current declaration so the handler can attach it to its rule.
				handler.onDeclarationEnd();
				continue;
			}
			//一个属性名解析完成 比如 padding
			if(token.type==3){
				// Each property name starts a new declaration; the values after it belong to that
				// declaration.
				handler.onPropertyName(token.text);

				continue;
			}
			
			//一个属性值解析完成 比如 12px
			if(token.type==4){
				// Each value token is appended separately, so "12px 13px" arrives as two calls.
				handler.onPropertyValue(token.text);
				continue;
			}

			//注释
			if(token.type==2){
				// Comments are passed on unchanged; other token types not tested here are skipped.
				handler.onComment(token.text);
				continue;
			}
		}


	}
}
