// Stand-in for the Umeng share SDK (com.umeng.socialize): what to share on one platform.
package com.umeng.socialize.media;

/**
 * Title, text, link and image of a share on one platform.
 */
public class BaseShareContent extends UMediaObject {

    private String title;
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareMedia(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public UMImage getShareMedia() {
        return shareImage;
    }
}
