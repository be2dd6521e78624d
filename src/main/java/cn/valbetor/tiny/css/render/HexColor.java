/*
 * Holds one colour as a packed ARGB int, with alpha in the top byte, and parses colour strings.
 * decode strips a '#', '0x' or leading '0' prefix and picks the layout from the number of hex
 * digits; other strings are looked up by lower-case name in a table of the shared constants, so
 * named colours return those same instances.
 */
package cn.valbetor.tiny.css.render;

import java.util.HashMap;
import java.util.Locale;

public class HexColor {

	public static final HexColor white = new HexColor(255, 255, 255);
	public static final HexColor WHITE = white;
	public static final HexColor lightGray = new HexColor(192, 192, 192);
	public static final HexColor LIGHT_GRAY = lightGray;
	public static final HexColor gray = new HexColor(128, 128, 128);
	public static final HexColor GRAY = gray;
	public static final HexColor darkGray = new HexColor(64, 64, 64);
	public static final HexColor DARK_GRAY = darkGray;
	public static final HexColor black = new HexColor(0, 0, 0);
	public static final HexColor BLACK = black;
	public static final HexColor red = new HexColor(255, 0, 0);
	public static final HexColor RED = red;
	public static final HexColor pink = new HexColor(255, 175, 175);
	public static final HexColor PINK = pink;
	public static final HexColor orange = new HexColor(255, 200, 0);
	public static final HexColor ORANGE = orange;
	public static final HexColor yellow = new HexColor(255, 255, 0);
	public static final HexColor YELLOW = yellow;
	public static final HexColor green = new HexColor(0, 255, 0);
	public static final HexColor GREEN = green;
	public static final HexColor magenta = new HexColor(255, 0, 255);
	public static final HexColor MAGENTA = magenta;
	public static final HexColor cyan = new HexColor(0, 255, 255);
	public static final HexColor CYAN = cyan;
	public static final HexColor blue = new HexColor(0, 0, 255);
	public static final HexColor BLUE = blue;
	public static final HexColor TRANSPARENT = new HexColor(0, 0, 0, 0);

	/**
	 * Keys are lower case and decode lowercases with Locale.US, so "Red" matches; unknown names
	 * throw IllegalArgumentException rather than NumberFormatException.
	 */
	private static final HashMap<String, HexColor> sColorNameMap;
	static {
		sColorNameMap = new HashMap<String, HexColor>();
		sColorNameMap.put("black", BLACK);
		sColorNameMap.put("darkgray", DARK_GRAY);
		sColorNameMap.put("gray", GRAY);
		sColorNameMap.put("lightgray", LIGHT_GRAY);
		sColorNameMap.put("white", WHITE);
		sColorNameMap.put("red", RED);
		sColorNameMap.put("green", GREEN);
		sColorNameMap.put("blue", BLUE);
		sColorNameMap.put("yellow", YELLOW);
		sColorNameMap.put("cyan", CYAN);
		sColorNameMap.put("magenta", MAGENTA);
		sColorNameMap.put("orange", ORANGE);
		sColorNameMap.put("pink", PINK);
		sColorNameMap.put("transparent", TRANSPARENT);
	}

	private int value;

	public HexColor(int rgb) {
		// Alpha is forced to 0xFF, so HexColor(0x123456) holds 0xFF123456, and any alpha bits
		// passed in rgb are lost.
		this.value = 0xff000000 | rgb;
	}

	public HexColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public HexColor(int r, int g, int b, int a) {
		// Each channel is masked to 8 bits, so 256 wraps to 0 and -1 to 255 instead of failing.
		value = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}

	public static HexColor decode(String color) throws NumberFormatException {
		// accepts #rgb, #argb, #rrggbb, #aarrggbb, 0x-prefixed values and color names
		String hexAdjust = color;

		// '0x' is tested before a bare leading '0', so "0x1f2" loses two chars and "0123" loses
		// one.
		if (color.startsWith("#")) {
			hexAdjust = color.substring(1);
		} else if (color.toLowerCase().startsWith("0x")) {
			hexAdjust = color.substring(2);
		} else if (color.startsWith("0")) {
			hexAdjust = color.substring(1);
		} else {
			HexColor cl = sColorNameMap.get(color.toLowerCase(Locale.US));
			if (cl == null) {
				throw new IllegalArgumentException("Unknown color");
			} else {
				return cl;
			}
		}

		// The digits after the prefix are read as hex for "#", "0x" and a plain leading '0'. Bad
		// digits throw NumberFormatException.
		long c = Long.parseLong(hexAdjust, 16);
		Integer ret = 0;

		// Six digits: "#ff8000" gives red 255, green 128 and blue 0, fully opaque.
		if (hexAdjust.length() == 6) {
			ret = (int) (c);
			return new HexColor((ret.intValue() >> 16) & 0xff, (ret.intValue() >> 8) & 0xff, ret.intValue() & 0xff);
		}
		if (hexAdjust.length() == 3) // #rgb
		{
			ret = (int) (c);
			// Each digit is widened by repeating it, n*17: "#f80" becomes 255, 136, 0.
			int r = (ret.intValue() >> 8) & 0xf;
			int g = (ret.intValue() >> 4) & 0xf;
			int b = (ret.intValue() >> 0) & 0xf;
			return new HexColor((r << 4) + r, (g << 4) + g, (b << 4) + b);
		}
		if (hexAdjust.length() == 4) // #argb
		{
			ret = (int) (c);
			// Same widening with alpha first: "#8f00" gives alpha 136 and pure red.
			int a = (ret.intValue() >> 12) & 0xf;
			int r = (ret.intValue() >> 8) & 0xf;
			int g = (ret.intValue() >> 4) & 0xf;
			int b = (ret.intValue() >> 0) & 0xf;
			return new HexColor((r << 4) + r, (g << 4) + g, (b << 4) + b, (a << 4) + a);
		}
		// Eight digits are AARRGGBB, so "#80ff0000" is red at alpha 128; parsing as a long lets
		// values above 0x7fffffff through.
		if (hexAdjust.length() == 8) {

			return new HexColor((int) (c >> 16) & 0xff, (int) (c >> 8) & 0xff, (int) (c) & 0xff, (int) (c >> 24) & 0xff);
		}

		// Other digit counts, such as 5, only print a warning and return TRANSPARENT.
		System.err.println("Unknown color:" + color);
		return TRANSPARENT;
	}

	public static HexColor getColor(String nm) {
		return getColor(nm, null);
	}

	public static HexColor getColor(String nm, HexColor v) {
		// Integer.getInteger reads the system property named nm, not a colour string; if the
		// property is absent or not a number, v is returned, otherwise its top byte is dropped and
		// alpha is set to 255.
		Integer i = Integer.getInteger(nm);
		if (i == null)
			return v;
		int x = i.intValue();
		return new HexColor((x >> 16) & 0xff, (x >> 8) & 0xff, (x) & 0xff);
	}

	public int getAlpha() {
		// The mask strips the sign extension from the shift, keeping results in 0–255 for alpha
		// above 127.
		return (getRGB() >> 24) & 0xFF;
	}

	public int getBlue() {
		return (getRGB() >> 0) & 0xFF;
	}

	public int getGreen() {
		return (getRGB() >> 8) & 0xFF;
	}

	public int getRGB() {
		return value;
	}

	public int getRed() {
		return (getRGB() >> 16) & 0xFF;
	}
}
