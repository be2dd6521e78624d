// Stands in for Umeng share's web link (com.umeng.socialize, not served): a link to share with its
// title and thumbnail.
package com.umeng.socialize.media;

/**
 * Lacks Umeng's setDescription, so a shared link carries no description.
 */
public class UMWeb {
    private final String url;
    private String title;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumb() {
        return thumb;
    }
}
