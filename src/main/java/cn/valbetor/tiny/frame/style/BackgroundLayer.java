/*
 * Plain holder for one background layer: name, image URI and bitmap, size, scale factor starting
 * at 1, and color.
 */
package cn.valbetor.tiny.frame.style;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * 背景层
 */
public class BackgroundLayer {
	
	public String name;
	
	public URI uri;
	
	public Bitmap bitmap;
	
	public int width;
	
	public int height;
	
	public int scale = 1;
	
	public TinyColor color;
	
}
