// Stands in for Umeng share's ShareAction (com.umeng.socialize, not served). Without the platforms'
// SDKs, share() hands the text, link and image to the platform's app with an ACTION_SEND intent
// (started for a result); UMShareAPI.onActivityResult reports the outcome to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMImage image;
    private UMWeb web;
    private String text;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (platform == null) throw new IllegalStateException("no platform set");
        if (listener != null) listener.onStart(platform);
        StringBuilder body = new StringBuilder();
        if (web != null && web.getTitle() != null) body.append(web.getTitle());
        if (text != null) append(body, text);
        if (web != null && web.getUrl() != null) append(body, web.getUrl());
        UMImage picture = image != null ? image : web != null ? web.getThumb() : null;
        if (picture != null && picture.getUrl() != null) append(body, picture.getUrl());

        Intent send = new Intent(Intent.ACTION_SEND);
        // WEIXIN and WEIXIN_CIRCLE (and QQ and QZONE) name the same package, so this intent cannot
        // tell a chat share from a moments or zone share, which Umeng's platform SDKs do.
        send.setPackage(platform.getAppPackage());
        send.setType("text/plain");
        if (body.length() > 0) send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (web != null && web.getTitle() != null) send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        Bitmap bitmap = picture != null ? picture.toBitmap() : null;
        if (bitmap != null) {
            Uri stream = null;
            try {
                String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
                if (saved != null) stream = Uri.parse(saved);
            } catch (RuntimeException e) {
                stream = null;
            }
            if (stream != null) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, stream);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            UMShareAPI.get(activity).startShare(activity, send, platform, listener);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }

    private static void append(StringBuilder body, String part) {
        if (body.length() > 0) body.append('\n');
        body.append(part);
    }
}
