/*
 * Creates the box view for a widget element and loads the element's params during construction,
 * before any subclass constructor body runs.
 */
package cn.valbetor.tiny.ui.widget;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.ui.Box;

/**
 * Base of the views of the widget tag. On creation the element's param children are read into
 * its params, which the widgets read once their views are built; setParam is the hook that
 * receives a param set later, with its name and value.
 */
public class Widget extends Box {

	public Widget(Context context, TmlElement element) {
		super(context, element);
		// Only a WidgetElement has params to load; other elements get the plain box.
		if (element instanceof WidgetElement) {
			((WidgetElement) element).loadParams();
		}
	}

	/**
	 * The element keeps every param by name; a widget overrides this for the names it reacts to.
	 */
	public void setParam(String name, Object value) {
	}
}
