// Stand-in for the old Weibo SDK API: the web page card of a Weibo share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
