// Stands in for Umeng share's image (com.umeng.socialize, not served): an image to share, given as a
// bitmap, a drawable resource or a URL / file path.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Takes only a bitmap, a resource id or a string; Umeng's UMImage also accepts a File and a byte
 * array.
 */
public class UMImage {
    private final Context context;
    private Bitmap bitmap;
    private final int resource;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.resource = 0;
        this.url = null;
    }

    public UMImage(Context context, int resource) {
        this.context = context;
        this.resource = resource;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resource = 0;
        this.url = url;
    }

    /** The preview of the image; an ACTION_SEND share has no place for it. */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The web address of the image, or null when it is a local image. */
    public String getUrl() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) ? url : null;
    }

    /** The image as a bitmap (loaded from the resource or the file), or null for a web image. */
    public Bitmap toBitmap() {
        if (bitmap == null && resource != 0) bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
        if (bitmap == null && url != null && getUrl() == null) bitmap = BitmapFactory.decodeFile(url.replace("file://", ""));
        return bitmap;
    }
}
