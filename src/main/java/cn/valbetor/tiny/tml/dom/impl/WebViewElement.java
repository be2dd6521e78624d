/*
 * Drives an HtmlView renderable: HTML content is shown directly or through a cache file, history
 * can be stepped back, and url, supportzoom and viewport attributes become view calls. Every
 * action needs the renderable and does nothing without it.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.ui.HtmlView;

import java.io.FileWriter;
import java.io.IOException;

public class WebViewElement extends TmlElement {

    public void loadContent(Object... object) {
        if (renderable != null) {
            // One argument: its string form is set as the page data. Two arguments with the second
            // equal to "local": the first is written to a file and loaded by URL. Any other
            // argument count does nothing.
            if (object.length == 1)
                ((HtmlView) renderable).setData(object[0].toString());
            else if (object.length == 2 && object[1].toString().equals("local")) {
                // 将内容写入外部缓存目录的 cache.html 后再加载
                FileWriter writer = null;
                try {
                    String rawQuery = getContext().context.getExternalCacheDir().getPath();
                    // FileWriter truncates, so each local load overwrites the same cache.html; any
                    // failure, including a missing external cache directory, is printed and the
                    // load is skipped.
                    writer = new FileWriter(rawQuery + "/cache.html");
                    writer.flush();
                    writer.write(object[0].toString());
                    ((HtmlView) renderable).loadUrl("file://" + rawQuery + "/cache.html");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the view could go back and did; false means nothing changed.
     */
    public boolean goBack() {
        if (renderable != null) {
            if (renderable instanceof HtmlView) {
                HtmlView htmlView = (HtmlView) renderable;
                if (htmlView.canGoBack()) {
                    htmlView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setAttribute(String name, final String value) {

        super.setAttribute(name, value);
        if (renderable != null) {
            // Attribute names match case-insensitively; values are used as given.
            if (name.toLowerCase().equals("url")) {
                ((HtmlView) renderable).loadUrl(value);
            } else if (name.toLowerCase().equals("supportzoom")) {
                // Only the value "true" changes the option, so "false" never switches zoom or
                // viewport off here.
                if (value.equals("true"))
                    ((HtmlView) renderable).setOption("supportzoom", value.equals("true"));
            } else if (name.toLowerCase().equals("viewport")) {
                if (value.equals("true"))
                    ((HtmlView) renderable).setOption("viewport", value.equals("true"));
            }
        }
    }
}
