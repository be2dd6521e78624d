package cn.valbetor.tiny.css.render;

import java.util.StringTokenizer;

public class CssTransform
{
	/** Indicates rotate transform. */
	private final static int ROTATE = 1;

	/** Indicates scale transform. */
	private final static int SCALE = 2;

	/** Indicates the transform is Undefined */
	private final static int UNDEFINED = 0;
	
	/** Indicates the transform type */
	public final int type;
	
	/** Indicates the source string */
	public String source;
	/** Indicates transform values */
	public float[] values;

	/**
	 * Create a new undefined transform element.
	 */
	public CssTransform()
	{
		this.type = UNDEFINED;
	}


	/**
	 * Construct from a string such as "rotate(45)" or "scale(1.5,2)".
	 * 
	 * @param s
	 *            the input string representing the transform
	 */
	public CssTransform(String s)
			throws IndexOutOfBoundsException, NumberFormatException
	{
		source = s.trim();
		int len = source.length();
		// Without both parentheses, or with ")" before "(", substring throws
		// IndexOutOfBoundsException.
		String val = source.substring(source.indexOf("(")+1, source.indexOf(")"));
		// Always two slots; rotate fills only index 0 and a single-argument scale leaves index 1
		// at 0.
		values = new float[2];
		if (source.startsWith("rotate")) {
			type = ROTATE;
			values[0] = Float.parseFloat(val);
		}else if (source.startsWith("scale")) {
			type = SCALE;
			StringTokenizer strToken = new StringTokenizer(val, ",");
			// The array only supplies a token count; its elements are never read.
			String[] words = new String[strToken.countTokens()];
			for(int i = 0 ; i < words.length ; i++)
			{
				// Extra scale arguments past the second are ignored, so "scale(1,2,3)" keeps 1 and
				// 2.
				if (i >= values.length) break;
				values[i] = Float.parseFloat(strToken.nextToken());
			}
		}else{
			// Unknown functions still parse the parenthesized text but keep both values at 0.
			type = UNDEFINED;
		}
	}

	/**
	 * Returns the source string of this transform.
	 */
	public String toString()
	{
		return source;
	}
	
	
}
