/*
 * Stores a rule's declarations as a name-to-text map and reads them back through named getters.
 * Every getter goes through getProperty, which prefers a skin-prefixed key over the plain one, so
 * a skin-specific declaration overrides the generic one. merge, put and setProperty add entries,
 * and a later value for the same key replaces the earlier one.
 */
package cn.valbetor.tiny.frame.style;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.frame.selector.Declaration2;

import java.io.Serializable;
import java.util.HashMap;

/**
* css样式
*/
public class CssStyle implements Serializable
{

	public HashMap<String, String> properties = new HashMap<String, String>();

	public String getBackgroundColor()
	{
		return getProperty("background-color");
	}

	public String getBackgroundImage()
	{
		return getProperty("background-image");
	}
	
	public String getBackground9Image() {
		return getProperty("background9-image");
	}

	public String getBackgroundPosition()
	{
		return getProperty("background-position");
	}

	public int getBackgroundRepeat()
	{
		// "repeat" gives 0, "repeat-x" 2, "repeat-y" 3; anything else, a missing property
		// included, gives 1. The literal-first equals keeps a null value from throwing.
		String repeat = getProperty("background-repeat");
		if ("repeat".equals(repeat))
		{
			return 0;
		}
		else if ("repeat-x".equals(repeat))
		{
			return 2;
		}
		else if ("repeat-y".equals(repeat))
		{
			return 3;
		}
		else
		{
			return 1;
		}
	}

	public String getBackgroundFit()
	{
		return getProperty("background-fit");
	}

	public String getBorderRadius()
	{
		return getProperty("border-radius");
	}

	public String getBorderColor()
	{
		return getProperty("border-color");
	}

	public String getBorderStyle()
	{
		return getProperty("border-style");
	}

	public String getBorderWidth()
	{
		return getProperty("border-width");
	}

	public String getBottom()
	{
		return getProperty("bottom");
	}

	public String getColor()
	{
		return getProperty("color");
	}

	public String getFontSize()
	{
		return getProperty("font-size");
	}

	public String getHeight()
	{
		return getProperty("height");
	}

	public String getLeft()
	{
		return getProperty("left");
	}

	public String getMargin()
	{
		return getProperty("margin");
	}

	public String getPadding()
	{
		return getProperty("padding");
	}

	public String getPosition()
	{
		return getProperty("position");
	}

	public String getRight()
	{
		return getProperty("right");
	}

	public String getTextAlign()
	{
		return getProperty("text-align");
	}

	public String getTop()
	{
		return getProperty("top");
	}

	public String getVisibility()
	{
		return getProperty("visibility");
	}

	public String getWidth()
	{
		return getProperty("width");
	}

	public String getAlign() {
		return getProperty("align");
	}

	public String getVerticalAlign() {
		return getProperty("vertical-align");
	}

	public String getBoxShadow() {
		return getProperty("box-shadow");
	}

	public String getOpacity() {
		return getProperty("opacity");
	}

	public String getPivot() {
		return getProperty("pivot");
	}

	public String getBackgroundAnimation() {
		return getProperty("background-am");
	}

	public String getProperty(String property)
	{
		// For "color" with skin s, key "-s-color" wins when present, else "color"; with no skin
		// the prefix is "-android-". Because containsKey decides, a prefixed key mapped to null
		// returns null instead of falling back.
		if (Tiny.skin == null)
		{
			return properties.containsKey("-android-" + property) ? //
					properties.get("-android-" + property) : //
					properties.get(property);
		}
		else
		{
			return properties.containsKey("-" + Tiny.skin + "-" + property) ? //
					properties.get("-" + Tiny.skin + "-" + property) : //
					properties.get(property);
		}
	}

	/**
	 * 合并样式
	 * 
	 * @param values
	 *            css值
	 */
	public void merge(CssStyle values)
	{
		// Entries from the argument overwrite same-named entries here; the argument's map is only
		// read.
		properties.putAll(values.properties);
	}

	/**
	 * 放入样式
	 * 
	 * @param declaration
	 *            声明
	 */
	public void put(Declaration2 declaration)
	{
		if (declaration == null)
		{
			return;
		}
		String name = declaration.getName();
		// The text stored is whatever joinValues returns for this name; a repeated name replaces
		// the earlier text.
		properties.put(name, declaration.joinValues(name));
	}

	/**
	 * 设定属性
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 */
	public void setProperty(String name, String value)
	{
		// Under the instance lock, the map is created if the field is null, then the value is
		// stored.
		HashMap<String, String> properties = this.properties;
		synchronized (this) {
			if (properties == null) {
				properties = new HashMap<String, String>(1);
				this.properties = properties;
			}
			properties.put(name, value);
		}
	}
}
