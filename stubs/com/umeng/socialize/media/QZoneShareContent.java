// Stand-in for the Umeng share SDK (com.umeng.socialize): share content for QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
