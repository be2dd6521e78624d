package cn.valbetor.tiny.css.lexer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple CSSLexer<br>
 * Note : this implementation is not perfect because it's not a complete lexer<br>
 * there's no true scope management, no true property<br>
 * just enough to build walker engine and prototype them<br>
 */
public class CssLexer {
	/**
	 * Static, so every CssLexer shares it and this class never resets it; only line breaks read by
	 * tokenize itself count, not those inside blocks or comments.
	 */
	public static int lineCount = 1;

	private char[] source;
	public List<Token> tokens = new ArrayList<Token>();
	private boolean eof = false;
	private long pos = 0;
	private boolean inComment = false;
	private boolean inDeclaration = false;
	private boolean afterSelector = false;

	public CssLexer(String src) {
		this.source = src.toCharArray();
	}

	/**
	 * retrieve the current char then advance to the next<br>
	 * note : fake return EOF char if out of boundaries<br>
	 * makes processing easier
	 */
	private char next() throws IOException {
		// Yielding (char)-1 instead of throwing lets every loop test for end of input by value;
		// pos still advances, so a later unread stays balanced.
		char ch = pos < 0 || pos >= source.length ? (char) -1 : source[(int) pos];
		pos++;
		return ch;
	}

	/**
	 * get the current token list built
	 */
	public List getTokens() {
		return tokens;
	}

	public void rewind(int count) throws Exception {
		if ((pos - count) <= 0) {
			pos = 0;
		} else {
			pos = pos - count;
		}
	}

	/**
	 * For "div > p, a:hover{" the tokens are SELECTOR div, CHILD, SELECTOR p, GROUP, SELECTOR a,
	 * PRESUDO, SELECTOR hover, BLOCK_START, and then the declaration tokens.
	 */
	public void tokenize() throws Exception {
		while (!eof) {
			char ch = next();
			if (!inComment) {
				if ((char) -1 == ch) {
					eof = true;
					break;
				} else if ('\t' == ch) {
					continue;
				} else if ('\r' == ch) {
					// A CR directly followed by LF, or an LF followed by CR below, is one line
					// break and one CRLF token; otherwise the peeked char is pushed back.
					char nt = next();
					String newLine = "";
					newLine += nt;
					if ('\n' != nt) {
						unread();
					} else {
						newLine += nt;
					}
					tokens.add(new Token(Type.CRLF, newLine));
					lineCount++;
					continue;
				} else if ('\n' == ch) {
					char nt = next();
					String newLine = "";
					newLine += nt;
					if ('\r' != nt) {
						unread();
					} else {
						newLine += nt;
					}
					tokens.add(new Token(Type.CRLF, newLine));
					lineCount++;
					continue;
				} else if ('/' == ch) {
					if ('*' == next()) {
						inComment = true;
						readComment(pos);
						continue;
					}
					unread();
					continue;
				} else if (',' == ch) {
					tokens.add(new Token(Type.GROUP, ","));
					afterSelector = false;
					continue;
				} else if (' ' == ch) {
					// A space matters only after a selector name: if '_', '.', '#' or a letter or
					// digit follows, DESCENDANT is emitted and that char is pushed back for the
					// selector loop.
					if (!afterSelector) {
						continue;
					} else {
						char nt = next();
						if (nt == '_' || nt == '.' || nt == '#' || Character.isLetterOrDigit(nt)) {
							tokens.add(new Token(Type.DESCENDANT, " "));
							unread();
							continue;
						}

						if (' ' == nt) {
							continue;
						} else {
							unread();
							continue;
						}
					}

				} else if ('>' == ch) {
					tokens.add(new Token(Type.CHILD, ">"));
					afterSelector = false;
					continue;
				} else if ('+' == ch) {
					tokens.add(new Token(Type.SIBLING, "+"));
					afterSelector = false;
					continue;
				} else if (':' == ch) {
					tokens.add(new Token(Type.PRESUDO, ":"));
					continue;
				} else if ('{' == ch) {
					afterSelector = false;
					inDeclaration = true;
					tokens.add(new Token(Type.BLOCK_START, "{"));
					readDeclaration(pos);
					continue;
				}

				/* basic selector : #id,.class,#id.class */
				if (!inDeclaration) {
					boolean spaseFlag = true;
					StringBuilder sb = new StringBuilder();
					spaseFlag = ('_' == ch || Character.isLetterOrDigit(ch));
					/* can start with _ or letter or digit */
					while (true) {
						if (spaseFlag) {
							spaseFlag = false;
							afterSelector = true;
							continue;
						}
						sb = sb.append(ch);
						ch = next();
						if ('_' == ch || '-' == ch || Character.isLetterOrDigit(ch)) {
							spaseFlag = true;
							continue;
						}
						unread();
						tokens.add(new Token(Type.SELECTOR, sb.toString()));
						break;
					}
				}
				continue;
			}
			unread();
		}
	}

	// ----------------------------------------------------------------------
	public void unread() throws Exception {
		/* rewind one char */
		rewind(1);
	}

	// ----------------------------------------------------------------------
	private void readDeclaration(long startPos) throws Exception {
		// sb keeps only the '-', letters and digits of the name, and sbv keeps the raw value text
		// after ':' and its spaces; "color: red;}" yields DECLAR_NAME color, DECLAR_VALUE red,
		// DECLAR_END, BLOCK_END.
		StringBuilder sb = new StringBuilder();
		StringBuilder sbv = new StringBuilder();
		boolean appendable = false;
		boolean forName = true;
		while (true) {
			char ch = next();
			// Input that ends here stops without emitting a partly read name or value, or a
			// BLOCK_END.
			if ((char) -1 == ch) {
				/* unended declaration */
				break;
			}
			if ('/' == ch) {
				if (appendable) {
					sbv.append(ch);
				}
				ch = next();
				if ('*' == ch) {
					readComment(startPos);
					continue;
				} else if (forName) {
					sb.append(ch);
					unread();
				}
				if (appendable) {
					sbv.append(ch);
				}
			} else if (':' == ch) {
				if (!appendable) {
					/* skip all spaces */
					while (' ' == next()) {
						continue;
					}

					unread();
					tokens.add(new Token(Type.DECLAR_NAME, sb.toString()));
					sb = new StringBuilder();
					appendable = true;
					forName = false;
				} else {
					sbv.append(ch);
				}
			} else if (';' == ch) {
				// A value token is emitted even when empty, so ";;" adds an empty DECLAR_VALUE.
				tokens.add(new Token(Type.DECLAR_VALUE, sbv.toString()));
				tokens.add(new Token(Type.DECLAR_END, ";"));
				sbv = new StringBuilder();
				appendable = false;
				forName = true;
				continue;
			} else if ('}' == ch) {
				// A last value without ';' gets a synthetic DECLAR_END, so consumers see the same
				// VALUE, END pair either way.
				if (appendable) {
					tokens.add(new Token(Type.DECLAR_VALUE, sbv.toString()));
					tokens.add(new Token(Type.DECLAR_END, ";"));
					sbv = new StringBuilder();
					appendable = false;
				}
				inDeclaration = false;
				tokens.add(new Token(Type.BLOCK_END, "}"));
				break;
			} else if (' ' == ch) {
				// A single space inside a value flushes the text so far as a separate
				// DECLAR_VALUE. For "1px solid red", this gives three VALUE tokens; a space before
				// ';' or '}' flushes nothing.
				if (appendable) {
					ch = next();
					if (' ' == ch || ';' == ch || '}' == ch) {
						unread();
					} else {
						unread();
						tokens.add(new Token(Type.DECLAR_VALUE, sbv.toString()));
						sbv = new StringBuilder(); // reset contents
						appendable = true;
					}
				}
			} else {
				if (forName && ('-' == ch || Character.isLetterOrDigit(ch))) {
					sb.append(ch);
				}
				if (appendable) {
					sbv.append(ch);
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	@SuppressWarnings("unused")
	private void readComment(long startPos) throws Exception {
		StringBuilder sb = new StringBuilder();
		Token t = new Token(Type.COMMENT, "");
		tokens.add(t);
		while (true) {
			char ch = next();
			if ((char) -1 == ch) {
				/* EOF */
				inComment = false;
				break;
			}
			if ('*' == ch) {
				if ('/' == next()) {
					inComment = false;
					break;
				}
				sb.append("*");
				unread();
			} else {
				/* keep the comment text */
				sb.append(ch);
			}
		}
		t.setText(sb.toString());
	}
}
