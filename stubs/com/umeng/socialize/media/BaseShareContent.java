// Stand-in for the Umeng share SDK (com.umeng.socialize): what to share on one platform.
package com.umeng.socialize.media;

/**
 * Title, text, link and image of a share on one platform; the stand-in's share chooser sends only the title.
 */
public class BaseShareContent extends UMediaObject {

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareContent(String shareContent) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void setShareMedia(UMImage shareImage) {
    }
}
