/*
 * Image element that keeps a decoded Bitmap and the URI asked for by its src attribute. Setting
 * src records the URI and hands loading to the TinyContext; setImage later accepts a bitmap only
 * if its URI still matches, so a result for an earlier src is dropped. Each new bitmap picks
 * between a full relayout and a redraw, depending on whether CSS fixes both width and height.
 * getEncodedImage turns the image back into a Base64 string, and release recycles the bitmap.
 */
package cn.valbetor.tiny.tml.dom.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.RenderState;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * 图片元素
 */
public class ImageElement extends TmlElement {

    private final String elementName = "ImageElement";
    /**
     * Owned by this element: it is recycled when replaced in setImage and in release.
     */
    private Bitmap bitmap;

    // URI of the image requested from the "src" attribute.
    private URI uri = null;

    public ImageElement() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    /**
     * 直接设置BASE64的图片字符串
     *
     * @param value
     */
    public void setBase64Image(String value) {
        byte[] imageData = Base64.decode(value, Base64.DEFAULT);
        Bitmap temp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        RenderState rs = getRenderState(false);
        CssLength cssWidth = rs == null ? null : rs.getWidth();
        CssLength cssHeight = rs == null ? null : rs.getHeight();

        // With width or height missing from CSS the element's size comes from the image, so layout
        // reruns when there was no old or new bitmap or the dimensions differ. Example: no CSS
        // height, old 100x50, new 200x50, so invalidate(); same 100x50, so only a redraw.
        if (cssWidth == null || cssHeight == null) {
            if (bitmap == null || temp == null
                    || bitmap.getWidth() != temp.getWidth()
                    || bitmap.getHeight() != temp.getHeight()) {
                bitmap = temp;
                if (renderable != null) {
                    super.invalidate();
                }
                return;
            }
        }

        bitmap = temp;
        if (renderable != null) {
            super.invalidateWithoutLayout();
        }
    }


    /**
     * 设置图片
     *
     * @param uri
     * @param bitmap
     */
    public void setImage(URI uri, Bitmap bitmap) {
        // Identical pixels need no work; the passed bitmap is kept by the caller in that case.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.sameAs(this.bitmap)) {
            return;
        }
        // Only a bitmap for the URI last set from src is applied; the dimension check below
        // matches the one in setBase64Image.
        if (uri != null && uri.equals(this.uri)) {
            RenderState rs = getRenderState(false);
            CssLength cssWidth = rs == null ? null : rs.getWidth();
            CssLength cssHeight = rs == null ? null : rs.getHeight();

            if (cssWidth == null || cssHeight == null) {
                if (this.bitmap == null || bitmap == null
                        || this.bitmap.getWidth() != bitmap.getWidth()
                        || this.bitmap.getHeight() != bitmap.getHeight()) {
                    if (this.bitmap != null && !this.bitmap.isRecycled()) {
                        this.bitmap.recycle();
                        this.bitmap = null;
                    }

                    this.bitmap = bitmap;
                    if (renderable != null) {
                        super.invalidate();
                    }
                    return;
                }
            }
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }

            this.bitmap = bitmap;
            if (renderable != null) {
                super.invalidateWithoutLayout();
            }
        } else {
            // A late result for an old or unknown URI is recycled right away, since nothing keeps
            // it.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 返回图片的URI
     *
     * @return
     */
    public URI getUri() {
        return uri;
    }

    /**
     * 对图片进行编码
     *
     * @return
     */
    public String getEncodedImage() {
        String fileName = this.getAttribute("src");
        System.out.println("getData:" + fileName);

        if (fileName != null && fileName.startsWith("local://")) {
            try {
                BufferedInputStream mInStream = new BufferedInputStream(
                        new FileInputStream(fileName.substring(8)));

                int len;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] temp = new byte[1024];
                while ((len = mInStream.read(temp, 0, temp.length)) != -1) {
                    out.write(temp, 0, len);
                }
                byte[] data = out.toByteArray();
                mInStream.close();

                Bitmap bmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                bmap.recycle();

                return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // The isRecycled check keeps an already recycled bitmap from being recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        uri = null;

    }

    @Override
    public void setAttribute(String name, String value) {
        super.setAttribute(name, value);

        // The attribute name is matched without regard to case; the value is stored by super first
        // either way.
        if (name.toLowerCase().equals("src")) {
            TinyContext context = ((TmlDocument) ownerDocument).getContext();
            try {
                // uri is assigned before loading so setImage can match the loaded result against
                // it. A null or empty value, or one that is not a valid URI, leaves the previous
                // uri and starts no load.
                if (value != null && !value.equals("")) {
                    uri = new URI(value);
                    context.loadImage(uri, this);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
