// Stand-in for the Umeng share SDK (com.umeng.socialize): share content for Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
