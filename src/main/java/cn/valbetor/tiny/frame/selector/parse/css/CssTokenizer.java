/*
 * Scans raw CSS text character by character and drives a ParserHandler directly, without a token
 * list. Text outside braces collects into a selector buffer. At each left brace, parseDeclaration
 * consumes the block up to the closing brace, and only then is the selector built and passed on.
 * Handlers therefore see onBlockStart, then the declarations, then onSelector, which is the order
 * QuickParserHandler expects.
 */
package cn.valbetor.tiny.frame.selector.parse.css;

import cn.valbetor.tiny.frame.selector.Selector;
import cn.valbetor.tiny.frame.selector.parse.ParserHandler;

import java.io.IOException;

/**
 * CSS style tag lexical parser
 * 
 */
public class CssTokenizer {
	private char[] chars;
	private int position;
	private ParserHandler handler;

	private boolean eof = false;
	private boolean inRule = false;
	private boolean inName = false;
	private boolean inValue = false;
	private boolean inComment = false;

	public CssTokenizer(String chars, ParserHandler handler) {
		this.chars = chars.toCharArray();
		this.handler = handler;
	}

	private void skipComment(int positon) throws Exception {
		StringBuilder sb = new StringBuilder();
		char c = 0;

		while (!eof) {
			c = nextChar();
			if ((char) -1 == c) {
				eof = true;
				break;
			}

			if ('/' == c) {
				if ('*' == nextChar() && !inComment) {
					inComment = true;
					continue;
				}
				rewindOne();
				if (inComment) {
					continue;
				}
				break;
			} else if ('*' == c) {
				// A star not followed by a slash puts that next character back.
				if ('/' == nextChar()) {
					if (inComment) {
						inComment = false;
						break;
					}
				} else {
					rewindOne();
				}
			} else {
				if (inComment) {
					sb.append(c);
				}
			}
		}
	}

	/**
	 * Past the end it returns (char) -1 but still advances position, so rewindOne after an end
	 * read lands on the end again.
	 */
	private char nextChar() throws IOException {
		char ch = 0;
		if (0 <= position && position < chars.length)
			ch = chars[position];
		else
			ch = (char) -1;

		position++;
		return ch;
	}

	private void parseDeclaration(int position) throws Exception {
		char c = 0;

		StringBuilder property = new StringBuilder();
		StringBuilder value = new StringBuilder();

		int startPos = position;
		inName = true;

		while (!eof) {
			c = nextChar();
			if ((char) -1 == c) {
				eof = true;
				break;
			}

			if ('\r' == c || '\n' == c || '\t' == c) {
				continue;
			}

			if (':' == c) {
				// Only the first colon splits name from value; later colons stay in the value, so
				// a:b:c gives name a and value b:c.
				if (inName) {
					inValue = true;
					inName = false;
				} else {
					if (inValue) {
						value.append(c);
						continue;
					} else {
						continue;
					}
				}
			} else if (';' == c) {
				inValue = false;
				// Recurses for the next declaration before emitting this one, so a block is
				// reported last-first: color: red; margin: 0 gives margin, then color.
				parseDeclaration(startPos);
				break;
			} else if ('}' == c) {
				inValue = false;
				// The brace is put back so that tokenize reads it and closes the rule.
				rewindOne();
				break;
			} else {
				if (inName && '/' == c) {
					rewindOne();
					skipComment(position);
					continue;
				}
				if (inName) {
					property.append(c);
				}

				if (inValue) {
					value.append(c);
					continue;
				} else {
					continue;
				}
			}
		}

		// property & value
		String p = property.toString().trim();
		String v = value.toString().trim();

		// An empty name, as after a trailing semicolon, emits nothing.
		if (p.equals("")) {
		} else {
			handler.onPropertyName(p);
			handler.onPropertyValue(v);

			handler.onDeclarationEnd();
		}
	}

	public void tokenize() throws Exception {
		handler.onStart();

		char c = 0;
		StringBuilder buff = new StringBuilder();
		PrefixedSelector ps = null;

		while (!eof) {
			c = nextChar();
			if ((char) -1 == c) {
				eof = true;
				break;
			}

			// Line breaks and tabs are dropped rather than turned into spaces, so selector words
			// on separate lines need a space between them.
			if ('\r' == c || '\n' == c || '\t' == c) {
				continue;
			}

			if ('/' == c) {
				if (!inRule) {
					rewindOne();
					skipComment(position);
				}
			} else if ('{' == c) {
				inRule = true;

				handler.onBlockStart();

				int startPos = position;
				parseDeclaration(startPos);

				String ruleName = buff.toString().trim();

				// A single compound: a colon gives the SIBLING kind, as in a:hover, and a leading
				// #, a leading . or neither picks ID, CLASS or TAG.
				if (!ruleName.contains(" ")) {
					ps = new PrefixedSelector();
					ps.setValue(ruleName);

					if (ruleName.indexOf(":") != -1) {
						ps.kind = Selector.SELECTOR_KIND_SIBLING;
					} else if (ruleName.startsWith("#")) {
						ps.kind = Selector.SELECTOR_KIND_ID;
					} else if (ruleName.startsWith(".")) {
						ps.kind = Selector.SELECTOR_KIND_CLASS;
					} else {
						ps.kind = Selector.SELECTOR_KIND_TAG;
					}

					handler.onSelector(ps);
				} else {
					// Any space makes it a descendant selector whose parts are the
					// whitespace-separated words, so ul li a gives three parts.
					String[] ss = ruleName.split("\\s+");
					ps = new PrefixedSelector();
					ps.kind = Selector.SELECTOR_KIND_DESCENDANT;
					ps.setValue(ruleName);
					ps.setParts(ss);
					handler.onSelector(ps);
				}
			} else if ('}' == c) {
				buff = new StringBuilder();

				inRule = false;

				handler.onBlockEnd();
			} else {
				buff.append(c);
			}
		}

		handler.onEnd();
	}

	public void rewind(int i) throws Exception {
		// Clamps at zero, so rewinding from the start stays there.
		if (position - i <= 0) {
			position = 0;
		} else {
			position = position - i;
		}
	}

	public void rewindOne() throws Exception {
		rewind(1);
	}
}
