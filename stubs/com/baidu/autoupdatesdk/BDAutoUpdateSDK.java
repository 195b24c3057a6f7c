// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): an update check that finds no update.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    /** Reports at once, on the calling thread, that no update was found, then that the check is complete. */
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onNoUpdateFound();
        callback.onCheckComplete();
    }
}
