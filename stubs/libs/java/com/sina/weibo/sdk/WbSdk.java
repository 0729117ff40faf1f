// Stand-in for the old Weibo SDK API (WbSdk/SsoHandler/WbShareHandler): keeps the app's Weibo
// registration for the sign-in and share stand-ins.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    public static synchronized void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    /** The AuthInfo given to install, null before. */
    public static synchronized AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
