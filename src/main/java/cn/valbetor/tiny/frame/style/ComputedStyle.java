/*
 * Extends CssStyle with a reader that turns background-scale into an integer, and with a text copy
 * of all properties that is rebuilt on every merge.
 */
package cn.valbetor.tiny.frame.style;

import java.util.Map;

/**
 * The merged style of one element (inline rules, style attribute, pseudo styles), as
 * FrameElement.computeStyle builds it for the render state.
 */
public class ComputedStyle extends CssStyle
{

	/**
	 * Text form of the merged properties ("name:value;" pairs), kept for logs.
	 */
	public String cssText = "";

	/**
	 * The background image's scale as an integer; a missing or non-integer value gives 1.
	 */
	public int getBackgroundScale()
	{
		// For example, " 3 " trims and parses to 3, while "1.5" or "auto" throws, is swallowed and
		// falls through to 1, as a missing property does.
		String scale = getProperty("background-scale");
		if (scale != null)
		{
			try
			{
				return Integer.parseInt(scale.trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return 1;
	}

	@Override
	public void merge(CssStyle values)
	{
		super.merge(values);
		// Built from the whole properties map after super.merge has run, so cssText covers every
		// value merged so far, not just this call's; color=red and width=10px give
		// "color:red;width:10px;" in the map's order.
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : properties.entrySet())
		{
			text.append(e.getKey()).append(':').append(e.getValue()).append(';');
		}
		cssText = text.toString();
	}
}
