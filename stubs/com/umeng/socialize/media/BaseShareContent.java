/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. What one platform would share.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    private String content = "";
    private String title = "";
    private String targetUrl = "";
    private UMImage image;

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    protected abstract String platform();

    @Override
    public String toString() {
        return platform() + ": " + title + " " + content + " " + targetUrl + (image == null ? "" : " " + image);
    }
}
