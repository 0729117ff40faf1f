// Stand-in for the old Weibo SDK API: what a Weibo share posts (text, picture, media card).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
