// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): result callback of an update check.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onNoUpdateFound();

    void onCheckComplete();
}
