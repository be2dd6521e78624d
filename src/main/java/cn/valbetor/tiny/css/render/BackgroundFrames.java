/*
 * Public holder for a bitmap list, a source URI and a count.
 */
package cn.valbetor.tiny.css.render;

import android.graphics.Bitmap;

import java.net.URI;
import java.util.List;

public class BackgroundFrames {
	public List<Bitmap> images;
	public URI uri;
	public int count;
}
