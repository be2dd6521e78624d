/*
 * Holds an image's URI and bitmap plus a size that is scaled by the display ratio when set.
 */
package cn.valbetor.tiny.frame.style;

import android.graphics.Bitmap;

import cn.valbetor.tiny.frame.TinyFrameContext;

import java.net.URI;

public class ImageSource {
	
	private int size = 0;
	
	public URI uri;
	
	public Bitmap bitmap;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		// Scaled then truncated: at ratio 1.5, setSize(5) stores 7.
		this.size = (int)(size*TinyFrameContext.ratio);
	}
	
}
