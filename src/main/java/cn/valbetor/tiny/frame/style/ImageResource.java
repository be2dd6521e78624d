/*
 * Holds an image's URI, its decoded frames and a duration value.
 */
package cn.valbetor.tiny.frame.style;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.List;

public class ImageResource {
	
	public URI uri;
	
	public List<Bitmap> frames;
	
	public int duration;
	
}
