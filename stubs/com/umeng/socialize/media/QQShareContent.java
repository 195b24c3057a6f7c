// Stand-in for the Umeng share SDK (com.umeng.socialize): share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
