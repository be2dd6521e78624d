/*
 * Color packed into one ARGB int with no setters, plus named constants and a parser for color
 * text. Constructors mask each channel to 8 bits and pack alpha, red, green and blue from the high
 * byte down; the getters unpack that layout. parse resolves a name through a lowercase table or
 * reads hex digits after a prefix, choosing the layout by digit count.
 */
package cn.valbetor.tiny.frame.style;

import java.util.HashMap;
import java.util.Locale;

public class TinyColor
{

	public static final TinyColor WHITE = new TinyColor(255, 255, 255);

	/**
	 * Each _ALIAS constant is the same instance as its base, and the name table stores these, so
	 * lookups return shared objects.
	 */
	public static final TinyColor WHITE_ALIAS = WHITE;

	public static final TinyColor LIGHT_GRAY = new TinyColor(192, 192, 192);

	public static final TinyColor LIGHT_GRAY_ALIAS = LIGHT_GRAY;

	public static final TinyColor GRAY = new TinyColor(128, 128, 128);

	public static final TinyColor GRAY_ALIAS = GRAY;

	public static final TinyColor DARK_GRAY = new TinyColor(64, 64, 64);

	public static final TinyColor DARK_GRAY_ALIAS = DARK_GRAY;

	public static final TinyColor BLACK = new TinyColor(0, 0, 0);

	public static final TinyColor BLACK_ALIAS = BLACK;

	public static final TinyColor RED = new TinyColor(255, 0, 0);

	public static final TinyColor RED_ALIAS = RED;

	public static final TinyColor PINK = new TinyColor(255, 175, 175);

	public static final TinyColor PINK_ALIAS = PINK;

	public static final TinyColor ORANGE = new TinyColor(255, 200, 0);

	public static final TinyColor ORANGE_ALIAS = ORANGE;

	public static final TinyColor YELLOW = new TinyColor(255, 255, 0);

	public static final TinyColor YELLOW_ALIAS = YELLOW;

	public static final TinyColor GREEN = new TinyColor(0, 255, 0);

	public static final TinyColor GREEN_ALIAS = GREEN;

	public static final TinyColor MAGENTA = new TinyColor(255, 0, 255);

	public static final TinyColor MAGENTA_ALIAS = MAGENTA;

	public static final TinyColor CYAN = new TinyColor(0, 255, 255);

	public static final TinyColor CYAN_ALIAS = CYAN;

	public static final TinyColor BLUE = new TinyColor(0, 0, 255);

	public static final TinyColor BLUE_ALIAS = BLUE;

	public static final TinyColor TRANSPARENT = new TinyColor(0, 0, 0, 0);

	/**
	 * Keys are lowercase; parse lowercases input with Locale.US first, so "Red" finds RED.
	 */
	private static final HashMap<String,TinyColor> NAMED_COLORS = new HashMap<String,TinyColor>();

	private int argb;

	static {
		NAMED_COLORS.put("black", BLACK_ALIAS);
		NAMED_COLORS.put("darkgray", DARK_GRAY_ALIAS);
		NAMED_COLORS.put("gray", GRAY_ALIAS);
		NAMED_COLORS.put("lightgray", LIGHT_GRAY_ALIAS);
		NAMED_COLORS.put("white", WHITE_ALIAS);
		NAMED_COLORS.put("red", RED_ALIAS);
		NAMED_COLORS.put("green", GREEN_ALIAS);
		NAMED_COLORS.put("blue", BLUE_ALIAS);
		NAMED_COLORS.put("yellow", YELLOW_ALIAS);
		NAMED_COLORS.put("cyan", CYAN_ALIAS);
		NAMED_COLORS.put("magenta", MAGENTA_ALIAS);
		NAMED_COLORS.put("orange", ORANGE_ALIAS);
		NAMED_COLORS.put("pink", PINK_ALIAS);
		NAMED_COLORS.put("transparent", TRANSPARENT);
	}

	public TinyColor(int red, int green, int blue)
	{
		this(red, green, blue, 255);
	}

	public TinyColor(int red, int green, int blue, int alpha)
	{
		// Red 255, green 128, blue 0, alpha 255 packs to 0xFFFF8000; a channel above 255 keeps
		// only its low byte, so 256 becomes 0.
		this.argb = ((red & 0xFF) << 16) | ((alpha & 0xFF) << 24) | ((green & 0xFF) << 8) | ((blue & 0xFF) << 0);
	}

	public static TinyColor parse(String color) throws NumberFormatException
	{
		String t;
        // '#' strips one character, "0x" in any case strips two, other text starting with '0'
        // strips one, and any other text must be a known name or IllegalArgumentException is
        // thrown. Empty or non-hex digits throw NumberFormatException.
        if (!color.startsWith("#")) {
            if (!color.toLowerCase().startsWith("0x")) {
            	if(!color.startsWith("0")){
            		TinyColor ac = NAMED_COLORS.get(color.toLowerCase(Locale.US));
                	if (ac != null) {
                		return ac;
                	}
                	throw new IllegalArgumentException("Unknown color");
            	}
            	
            	t = color.substring(1);
            } else {
            	t = color.substring(2);
            }
        }else{
        	t = color.substring(1);
        }
        
        // The digits after the prefix are read as hex for "#", "0x" and a plain leading '0'.
        long tmp = Long.parseLong(t, 16);
        Integer r = 0;
        // Six digits are RRGGBB, fully opaque: "#FF8000" gives 255, 128, 0.
        if(t.length() == 6){//rgb
        	r = (int)tmp;
        	return new TinyColor((r.intValue() >> 16) & 0xFF, (r.intValue() >> 8) & 0xFF, (r.intValue()) & 0xFF);
        }else if(t.length() == 3){//rgb
        	r = (int)tmp;
        	int red = (r.intValue() >> 8) & 0xF;
			int green = (r.intValue() >> 4) & 0xF;
			int blue = (r.intValue()) & 0xF;
			return new TinyColor((red << 4) + red, (green << 4) + green, (blue << 4) + blue);
        }else if(t.length() == 4){//argb
        	r = (int)tmp;
			int alpha = (r.intValue() >> 12) & 0xF;
			int red = (r.intValue() >> 8) & 0xF;
			int green = (r.intValue() >> 4) & 0xF;
			int blue = (r.intValue()) & 0xF;
			return new TinyColor((red << 4) + red, (green << 4) + green, (blue << 4) + blue, (alpha << 4) + alpha);
        }else if(t.length() == 8){
        	return new TinyColor((((int) (tmp >> 16)) & 0xFF),
        			 ((int) (tmp >> 8)) & 0xFF, 
        			((int) tmp) & 0xFF, ((int) (tmp>> 24)) & 0xFF);
        }
        // Any other count, such as 5 or 7 digits, is rejected.
        throw new IllegalArgumentException("Unknown color");
	}

	public int getArgb()
	{
		return argb;
	}

	public int getRed()
	{
		return (getArgb() >> 16) & 0xFF;
	}

	public int getGreen()
	{
		return (getArgb() >> 8) & 0xFF;
	}

	public int getBlue()
	{
		return (getArgb() >> 0) & 0xFF;
	}

	public int getAlpha()
	{
		// The arithmetic shift sign-extends, so the mask is needed: a top byte of 0xFF reads 255,
		// not -1.
		return (getArgb() >> 24) & 0xFF;
	}
}
