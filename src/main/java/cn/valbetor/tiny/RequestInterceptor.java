/*
 * Declares onNavigate, which receives a command Element and its Request and returns a boolean.
 */
package cn.valbetor.tiny;

import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;

public interface RequestInterceptor {
	public boolean onNavigate(Element command, Request request);
}
