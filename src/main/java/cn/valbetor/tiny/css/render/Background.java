package cn.valbetor.tiny.css.render;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * A background image or color, with repeat mode, fixed size and fit.
 */
public class Background {

	public Bitmap image;
	public URI uri;
	public HexColor color;
	/**
	 * Defaults to 1.
	 */
	public int repeat = 1; /* Tiny and CSS value */
	/* background image fixed/background image size */
	public int width;
	public int height;

	public String fit; // 背景显示

}
