package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.TinyContext;

/**
 * Object representing a css length (either absolute or relative to container)
 *
 */
public class CssLength
{
	
	/** Indicates absolute length units. */
	private final static int	ABSOLUTE	= 1;

	/** Indicates relative length units. */
	private final static int	PERCENT		= 2;
	
	/** Indicates auto length units. */
	private final static int	AUTO		= 3;
	
	/** Indicates the length is Undefined */
	private final static int	UNDEFINED	= -1;
	
	/** Indicates the units info */
	public final int			unit;
	
	/** Indicates the value */
	public float				value;

	/**
	 * Create a new undefined length element.
	 */
	public CssLength()
	{
		this.unit = UNDEFINED;
		this.value = -999999f;
	}


	/**
	 * Construct from a string. A length string is either a number followed by '%' (relative to the
	 * container), 'auto', or a plain number (absolute, scaled by the screen ratio).
	 * 
	 * @param s
	 *            the input string representing the length
	 */
	public CssLength(String s)
			throws IndexOutOfBoundsException, NumberFormatException
	{
		s = s.trim();
		int last = s.length() - 1;
		// An empty or blank string throws IndexOutOfBoundsException here, since last is -1.
		if(s.charAt(last) == '%')
		{
			// relative length
			unit = PERCENT;
			s = s.substring(0, last).trim();
		}
		else if("auto".equals(s))
		{
			// auto length
			unit = AUTO;
		}
		else
		{
			// absolute length
			unit = ABSOLUTE;
		}
		// Only absolute lengths are scaled by the screen ratio; with a ratio of 2, "12" stores
		// 24.0 while "12%" stores 12.0 and "auto" stores 0.
		value = (unit == ABSOLUTE ? Float.parseFloat(s)*TinyContext.ratio : (unit ==AUTO?0:Float.parseFloat(s)));
	}

	/**
	 * Returns a user friendly string representation of this length,
	 * e.g. "55.0%" or "12.0".
	 */
	public String toString()
	{
		// An auto length prints as "0.0", the same as an absolute zero.
		return (unit == PERCENT ? value + "%" : "" + value);
	}
	
	
}
