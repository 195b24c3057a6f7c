// Stand-in for the Umeng share SDK (com.umeng.socialize): collects what to share and shares it
// through Android's share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    private String shareContent;
    private BaseShareContent lastShareContent;

    /** The text every share sends. */
    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /** An image, or a platform's share content; the title of the last share content set becomes the subject. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            lastShareContent = (BaseShareContent) media;
        }
    }

    /**
     * Opens the share chooser with a text/plain ACTION_SEND intent: EXTRA_TEXT is the share content,
     * EXTRA_SUBJECT the title of the last share content set (if any).
     */
    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        if (lastShareContent != null && lastShareContent.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, lastShareContent.getTitle());
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
