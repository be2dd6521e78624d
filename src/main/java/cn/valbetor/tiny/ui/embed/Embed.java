/*
 * Base view for native embeds. The default setParam hooks ignore every param and getValue reports
 * no value, so a subclass overrides only what it handles.
 */
package cn.valbetor.tiny.ui.embed;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

/**
 * Base of the native views of the embed tag, created by EmbedManager from the tag's classid.
 * Params of the element reach the embed through setParam, text values through the String form;
 * destroy stops the embed's animations when its page goes away.
 */
public class Embed extends Box {

	public Embed(Context context, TmlElement element) {
		super(context, element);
	}

	/**
	 * Hook for a text param; an embed overrides it for the names it knows.
	 */
	public void setParam(String name, String value) {
	}

	/**
	 * Hook for a script value param (number, object, array); an embed overrides it.
	 */
	public void setParam(String name, Object value) {
	}

	/**
	 * The value script reads with getAttribute("value"); null when the embed holds none.
	 */
	public Object getValue() {
		return null;
	}

	public void destroy() {
		// Animations are stopped before release, so none keeps running on a released view.
		stopAnimations();
		release();
	}
}
