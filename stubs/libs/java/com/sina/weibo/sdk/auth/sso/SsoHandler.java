// Stand-in for the old Weibo SDK API: Weibo sign-in without the Weibo app. authorize() completes
// at once with this device's Weibo identity (a numeric uid made once per app key and kept in the
// app's preferences, a new access token each time), posted to the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

public class SsoHandler {
    private static final String PREFS = "weibo_standin";
    /** Seconds a sign-in stays valid (30 days). */
    private static final String EXPIRES_IN = "2592000";

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken(
                "2.00" + UUID.randomUUID().toString().replace("-", ""), EXPIRES_IN);
        token.setUid(deviceUid());
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(token));
        }
    }

    private String deviceUid() {
        AuthInfo info = WbSdk.getAuthInfo();
        String key = "uid_" + (info == null ? "" : info.getAppKey());
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(key, null);
        if (uid == null) {
            // Weibo uids are ten digits, the first not 0.
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
            for (int i = 0; i < 9; i++) {
                sb.append(random.nextInt(10));
            }
            uid = sb.toString();
            prefs.edit().putString(key, uid).apply();
        }
        return uid;
    }

    /** Passes a Weibo activity result on; authorize answers its listener directly, so none is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
