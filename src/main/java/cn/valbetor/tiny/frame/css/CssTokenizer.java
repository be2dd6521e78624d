package cn.valbetor.tiny.frame.css;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CssTokenizer {
	
	/**
	 * Static, so every tokenizer adds to one shared count; it grows only on line breaks seen
	 * outside declaration blocks.
	 */
	public static int lineCount = 1;
	
	public List<CssToken> tokens = new ArrayList<CssToken>();
	
	private char[] chars;
	
	private boolean finished = false;
	
	private long position = 0;
	
	private boolean inComment = false;
	
	private boolean inBlock = false;
	
	private boolean inSelector = false;

	public CssTokenizer(String content) {
		this.chars = content.toCharArray();
	}
	
	/**
	 * Reads one block after '{' up to and including '}'; isName and isValue track the phase.
	 * Example: "color : red;}" gives NAME "color", VALUE "red", ";", "}". At end of input it
	 * returns without emitting a pending value.
	 */
	private void readDeclarations(long expectContent) throws Exception{
		StringBuilder builder = new StringBuilder();
		boolean isName = true;
		boolean isValue = false;
		StringBuilder valueBuiler = new StringBuilder();
		while(true){
			char ch = nextChar();
			if((char)-1 == ch){
				return;
			}else if('/' == ch){
				// The '/' is kept in a value and dropped from a name; a following '*' opens a
				// comment whose token lands between the declaration tokens.
				if(isValue){
					valueBuiler.append(ch);
				}
				if('*' ==  nextChar()){
					readComment(expectContent);
				}else{
					unread();
				}
			}else if(';' == ch){
				// A ';' always emits a value token, so ";;" after a declaration yields an extra
				// empty VALUE.
				tokens.add(new CssToken(4,valueBuiler.toString()));
				tokens.add(new CssToken(8,";"));
				valueBuiler = new StringBuilder();
				isValue = false;
				isName = true;
			}else if('}' == ch){
				// A last declaration without ';' still gets a ';' token, so consumers see the same
				// VALUE, ';' pair either way.
				if(isValue){
					tokens.add(new CssToken(4,valueBuiler.toString()));//若为寻找下一个value ,加;结束;
					tokens.add(new CssToken(8,";"));
					valueBuiler = new StringBuilder();
				}
				inBlock = false;
				tokens.add(new CssToken(6,"}"));
				return;
			}else if(':' == ch){
				if(!isValue){
					//属性结束
					boolean space = true;
					// Skipping spaces after ':' keeps the value from starting with an empty token.
					while(space){
						ch = nextChar();
						if(' ' != ch){
							space = false;
						}
					}
					unread();
					tokens.add(new CssToken(3,builder.toString()));
					builder = new StringBuilder();
					isValue = true;
					isName = false;
				}else{
					valueBuiler.append(ch);
				}
			}else if(' ' == ch){
				if(!isValue) continue;//属性名中的空格,忽略
				// For a run of spaces, only the last one ends a value, so "1px  solid" yields
				// "1px" and "solid"; spaces before ';' or '}' end none.
				char next = nextChar();
				if(' ' == next || ';' == next || '}' == next){
					//固定值中的多个空格,为字符.若多个空格,则忽略
					unread();
					continue;
				}
				//值结束
				unread();
				tokens.add(new CssToken(4,valueBuiler.toString()));
				valueBuiler = new StringBuilder();
				isValue = true;
				isName = false;
			}else{//除上面匹配外,则表示必然为属性名或属性值;
				// Name characters other than '-', letters and digits are dropped; in a value every
				// such character, tabs and line breaks included, is kept.
				if(isName){//处于属性名阶段
					//包含字母,数字,减号
					if('-'==ch || Character.isLetterOrDigit(ch)){
						builder.append(ch);
					}
				}
				if(isValue){//处于属性值阶段
					valueBuiler.append(ch);
				}
			}
		}
	}
	
	private void readComment(long expectContent) throws Exception{
		
		StringBuilder builder = new StringBuilder();
		CssToken token = new CssToken(2,"");
		tokens.add(token);
    	while(true){
    		char ch = nextChar();
    		if((char)-1 == ch){
    			inComment = false;
    			break;
    		}
    		if('*' == ch){
    			if('/' == nextChar()){
    				inComment = false;
    				break;
    			}
    			builder.append("*");
    			unread();
    		}else{   		
    			builder.append(ch);
    		}
    	}
    	token.setText(builder.toString());
	}

	/**
	 * Returns (char)-1 once the cursor is outside the array, which every loop treats as end of
	 * input.
	 */
	private char nextChar() throws IOException{
		char ch;
		if(position>=0 && position<chars.length){
			ch = chars[(int) position];
		}else{
			ch = (char)-1;
		}
		// Advances even past the end, so an unread after an end-of-input read moves back exactly
		// one.
		position++;
		return ch;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getTokens(){
		return tokens;
	}
	
	public void rewind(int n) throws Exception{
		// Clamps at zero, so rewinding past the start leaves the cursor on the first character.
		if((position - n)<=0){
			position = 0;
		}else{
			position -= n;
		}
		
	}
	
	public void tokenize() throws Exception {
		while (!finished) {
			char ch = nextChar();
			if (!inComment) {
				if ((char) -1 == ch) {
					finished = true;
					return;
				} else if ('\t' == ch) {
					continue;
				} else if ('\r' == ch) {
					ch = nextChar();
					String string = "" + ch;
					if ('\n' != ch) {
						unread();
					} else {
						string = string + ch;
					}
					tokens.add(new CssToken(-1, string));
					lineCount++;
					continue;
				} else if ('\n' == ch) {
					ch = nextChar();
					String string = "" + ch;
					if ('\r' != ch) {
						unread();
					} else {
						string = string + ch;
					}
					tokens.add(new CssToken(-1, string));
					lineCount++;
					continue;
				} else if ('/' == ch) {
					// A '/' not followed by '*' is dropped; the unread at the loop end returns the
					// peeked character.
					if ('*' == nextChar()) {
						inComment = true;
						readComment(position);
						continue;
					}
				} else if (',' == ch) {
					tokens.add(new CssToken(100, ","));
					inSelector = false;
					continue;
				} else if (' ' == ch) {
					if (!inSelector)
						continue;
					char next = nextChar();
					if (!(next == '_' || next == '.' || next == '#' || Character.isLetterOrDigit(next))) {
						if (' ' == next) {
							continue;
						}
					} else {
						tokens.add(new CssToken(101, " "));
					}
				} else if ('>' == ch) {
					tokens.add(new CssToken(102, ">"));
					inSelector = false;
					continue;
				} else if ('+' == ch) {
					tokens.add(new CssToken(103, "+"));
					inSelector = false;
					continue;
				} else if (':' == ch) {
					tokens.add(new CssToken(104, ":"));
					continue;
				} else if ('{' == ch) {
					inSelector = false;
					inBlock = true;
					tokens.add(new CssToken(5, "{"));
					readDeclarations(position);
					continue;
				} else {
					if (inBlock) {
						// 处于块中,非选择器范围,故不需要进行处理
					} else {
						// inSelector turns true once a letter, digit or '_' is taken, first or
						// later, so "div" and ".nav" both set it while a lone "*" leaves it as it
						// was.
						StringBuilder builder = new StringBuilder();
						boolean start = false;
						// Collects a run of '_', '-', letters and digits; a leading '.', '#' or other
						// character is kept as the first character of the selector text.
						if (ch == '_' || Character.isLetterOrDigit(ch)) {
							start = true;
						}
						boolean finish = true;
						while (finish) {
							if (start) {
								start = false;
								// 开始标签，故只有在此阶段，才会进行下面判断
								if (ch == '_' || Character.isLetterOrDigit(ch)) {
									start = true;
								}
								inSelector = true;
							}
							builder.append(ch);
							ch = nextChar(); // 此处多了一次;
							if (ch == '_' || ch == '-' || Character.isLetterOrDigit(ch)) {
								start = true;
							} else {
								finish = false;
							}
						}
						unread();
						tokens.add(new CssToken(7, builder.toString()));
					}
					continue;
				}
			}
			// Gives back the lookahead character for the branches that fall through to here.
			unread();
		}
	}
	
	public void unread() throws Exception {
		rewind(1);
	}
	
}
