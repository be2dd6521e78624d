/*
 * Callbacks TokenDispatcher makes, in token order, inside one startDocument and endDocument pair
 * per dispatch.
 */
package cn.valbetor.tiny.frame.d;

public interface TokenHandler {

	public void startTag(String tag);

	public void attribute(String attribute, String value);

	public void startDocument();

	public void endTag(String tag);

	public void endDocument();
	
	public void text(String text);
	
	public void startComment();
	
	public void endComment();
}
