/*
 * Turns a markup string into a flat token list by moving one cursor over a char array and stepping
 * back with unread after reading ahead. tokenize skips spaces and tabs, records line breaks,
 * routes '<' forms to the tag and comment-opener branches, and sends everything else to
 * readComment as text. While inComment is set, from "<!--" until readComment meets "-->", every
 * character goes to readComment.
 */
package cn.valbetor.tiny.frame.c;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 将XML文件转换为Token表
 */
public class Tokenizer {
	/**
	 * Static, so one counter is shared by all Tokenizer instances; tokenize adds one per
	 * line-break token.
	 */
	public static int lineCount = 1;
	
	public List<Token> tokens = new ArrayList<>();
	
	private boolean finished = false;
	/**
	 * nextChar advances this even past the end, so an unread after end of input restores
	 * chars.length.
	 */
	private long position = 0;
	private boolean inComment = false;
	private char[] chars;
	
	public Tokenizer(String str) {
        // Entities are replaced once over the whole input before tokenizing; "&apos;" becomes a
        // double quote, so it can end an attribute value early.
        this.chars = str.replaceAll("&amp;", "&").replaceAll("&apos;", "\"").toCharArray();
	}
	
	private void readEndTag(long initPosition) throws Exception {
		StringBuilder sb = new StringBuilder();
		char mark;
		while (true) {
			mark = nextChar();
			if (CHAR_EOF == mark) {
				break;
			}
			if ('>' == mark) {
				break;
			}
			sb.append(mark);
		}
		Token token = new Token(5, sb.toString());
		tokens.add(token);
	}
	
	private void readAttributeName(long initPosition) throws Exception {
		StringBuilder sb = new StringBuilder();
		char mark;
		while (true) {
			mark = nextChar();
			if (CHAR_EOF == mark) {
				break;
			}
			if ('=' == mark) {
				Token token = new Token(7, "");
				tokens.add(token);
				token.setText(sb.toString());
				readAttributeValue(initPosition);
				break;
			}
			// Both '>' and "/>" are pushed back for readStartTag to close the tag; a '/' not
			// followed by '>' is dropped with the character after it.
			if ('>' == mark) {
				unread();
				break;
			}
			if ('/' == mark) {
				mark = nextChar();
				if ('>' == mark) {
					unread(); //将/>读回去
					unread();
					break;
				} else {
					continue;
				}
			}
			sb.append(mark);
		}
	}

	/**
	 * Skips spaces before the opening quote and ends at the next quote, so  "a b" yields a b;
	 * "&nbsp;" then becomes a space.
	 */
	private void readAttributeValue(long initPosition) throws Exception {
		StringBuilder sb = new StringBuilder();
		char mark;
		boolean textStart = true;
		while (true) {
			mark = nextChar();
			if (CHAR_EOF == mark) {
				break;
			}
			if (' ' == mark) {
				if (textStart) {
					continue;
				}
			} else if ('"' == mark) {
				if (textStart) {
					textStart = false;
					continue;
				} else {
					break;
				}
			}
			sb.append(mark);
		}
		String text = sb.toString().replaceAll("&nbsp;", " ");
		Token token = new Token(8 ,text);
		tokens.add(token);
	}
	
	/****INPUT START****/
	/**
	 * 将字符读入
	 */
	private char CHAR_EOF = (char)-1;
	private char nextChar() throws IOException {
		char c = (position < 0 || position >= chars.length) ? CHAR_EOF : chars[(int)position];
		position ++;
		return c;
	}
	
	//将输入回退若干字节,已经成功读过去的字节在回退后将被重新读取
	public void rewind(int count) throws Exception {
		if (position - count <= 0) {
			position = 0;
		} else {
			position -= count;
		}
	}
	
	/****INPUT END****/

	private void readStartTag(long initPosition) throws Exception {
		StringBuilder sb = new StringBuilder();
		char mark;
		
		// Added before the loop so it precedes its attribute tokens; its name is set only after
		// the loop.
		Token token = new Token(4, "");
		tokens.add(token);
		while (true) {
			mark = nextChar();
			if (CHAR_EOF == mark) {
				break;
			}
			// For "<br/>" a type-5 token "br" follows the type-4 one; a '/' without '>' still ends
			// the tag.
			if ('/' == mark) {
				mark = nextChar();
				if ('>' == mark) {
					tokens.add(new Token(5, sb.toString()));
				}
				break;
			}
			if('>' == mark) {
				break;
			}
			if (' ' == mark || '\r' == mark || '\n' == mark) {
				readAttributeName(initPosition);
				continue;
			}
			sb.append(mark);
		}
		token.setText(sb.toString());
	}

	/**
	 * 在输入的当前位置读取注释节点
	 * @throws Exception 
	 */
	private void readComment(long initPosition) throws Exception {
		//优先读注释
		StringBuilder sb = new StringBuilder();
		char mark;
		
		// Added first so a type-3 "-->" token from the loop comes after this text.
		Token token = new Token(6, "");
		tokens.add(token);
		while (true) {
			mark = nextChar();
			if (CHAR_EOF == mark) {
				break;
			}
			if ('<' == mark) {
				if (inComment) { //如果已经在注释中，则加在注释中
					sb.append(mark);
				} else {
					unread();
					break;
				}
			} else if ('-' == mark) {
				mark = nextChar();
				if ('-' == mark) {
					mark = nextChar();
					if ('>' == mark) {
						tokens.add(new Token(3, "-->"));
						inComment = false;
						break;
					}
					unread();
				}
				unread();
				sb.append('-');
				continue;
			}
			else {
				sb.append(mark);
			}
		}
		String text = sb.toString().replaceAll("&nbsp;", " ");
		token.setText(text);
	}

	public List getTokens() {
		return tokens;
	}

	public void unread() throws Exception {
		rewind(1);
	}
	
	/**
	 * 根据XML文档生成TOKEN
	 * @throws Exception
	 */
	public void tokenize() throws Exception {
		StringBuilder sb = new StringBuilder();
		StringBuilder empty = new StringBuilder();
		char mark;
		
		while (!finished) {
			mark = nextChar();
			if(!inComment) {
				if (CHAR_EOF == mark) {
					finished = true;
					break;
				}
				
				if ('\t' == mark || ' ' == mark) {
					continue;
				}
				
				// "\r\n" and "\n\r" count as one break; after a lone break character the next one
				// is pushed back.
				if ('\r' == mark) {
					mark = nextChar();
					String text = "" + mark;
					if ('\n' != mark) {
						unread();
					} else {
						text += mark;
					}
					//记录行号
					Token token = new Token(-1, text);
					tokens.add(token);
					lineCount ++;
					continue;
				}  else if ('\n' == mark) {
					mark = nextChar();
					String text = "" + mark;
					if ('\r' != mark) {
						unread();
					} else {
						text += mark;
					}
					//记录行号
					Token token = new Token(-1, text);
					tokens.add(token);
					lineCount ++;
					continue;
				}
				
				if ('/' == mark) {
					if ('>' == mark) {
						readEndTag(position);
						continue;
					}
				} else if('<' == mark) {
					mark = nextChar();
					if ('/' == mark) { //</XX>
						readEndTag(position);
						continue;
					} else if ('!' == mark) { //<!--
						mark = nextChar();
						if ('-' == mark) {
							mark = nextChar();
							if ('-' == mark) {
								unread();
								unread();
								Token token = new Token(2, "<!--");
								tokens.add(token);
								inComment = true;
								continue;
							}
							else {
								unread();
							}
						}
						// Any "<!" not starting a comment becomes text: with the unread below,
						// "<!DOCTYPE" is read from the '!', dropping the '<'.
						unread();
					} else {
						unread();
						readStartTag(position);
						continue;
					}
				}
			}
			//读取文档内容
			unread();
			readComment(position);
		}
	}

}
