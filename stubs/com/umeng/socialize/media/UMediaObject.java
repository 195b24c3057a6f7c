// Stand-in for the Umeng share SDK (com.umeng.socialize): base of everything that can be shared.
package com.umeng.socialize.media;

/**
 * Something a share can carry: an image or a per-platform share content.
 */
public class UMediaObject {
}
