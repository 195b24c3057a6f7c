// Stand-in for the Umeng share SDK (com.umeng.socialize): share content for WeChat chats.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
