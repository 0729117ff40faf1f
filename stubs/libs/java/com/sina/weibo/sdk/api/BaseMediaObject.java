// Stand-in for the old Weibo SDK API: the common part of the objects a Weibo share carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String title;
}
