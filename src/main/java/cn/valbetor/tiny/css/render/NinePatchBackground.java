/*
 * setSize stores size times TinyContext.ratio, truncated to an int, so 9 at ratio 1.5 reads back
 * as 13.
 */
package cn.valbetor.tiny.css.render;

import android.graphics.Bitmap;

import cn.valbetor.tiny.TinyContext;

import java.net.URI;

public class NinePatchBackground {

	public Bitmap image;
	public URI uri;
	private int size = 0;
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = (int )(size * TinyContext.ratio);   
	}

}
