/*
 * Integer kind codes for Token.type; CssLexer tags each token with one and Token.toString switches
 * on them. Codes are compared only for equality, so a new kind just needs a number not used here.
 */
package cn.valbetor.tiny.css.lexer;

public class Type {
	public static final int CRLF					= -1;
	public static final int COMMENT					= 2;
	public static final int DECLAR_NAME				= 3;
	public static final int DECLAR_VALUE			= 4;
	public static final int BLOCK_START				= 5;
	public static final int BLOCK_END				= 6;
	public static final int SELECTOR				= 7;
	public static final int DECLAR_END				= 8;
	
	public static final int SEM						= 300; // ;
	public static final int DOT						= 301; // .
	public static final int QUO						= 302; // '"
	public static final int LP						= 303; // (
	public static final int RP						= 304; // )
	public static final int CLN						= 305; // :
	public static final int SHP						= 306;// #
	public static final int LBR						= 307; // [
	public static final int RBR						= 308; // ]
	/**
	 * Selector combinators, emitted only outside blocks; GROUP, CHILD and SIBLING clear the
	 * lexer's afterSelector flag, while DESCENDANT and PRESUDO do not.
	 */
	public static final int GROUP                   = 100;//,
	public static final int DESCENDANT				= 101;//" ",     E F (CSS 2.1)
	public static final int CHILD					= 102;//>      E > F (CSS 2.1)
	public static final int SIBLING					= 103;//+     E + F (CSS 2.1)
	public static final int PRESUDO					= 104;//:     E : F (CSS 2.1)
	
	public int value = -1;
}
