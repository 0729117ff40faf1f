// Stand-in for the old Weibo SDK API: the picture of a Weibo share (empty when no picture is set).
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
}
