// Stand-in for the QQ SDK (Tencent open SDK): sign-in and share without the QQ app. A sign-in
// completes at once with this device's QQ identity (an openid made once per app id and kept in
// the app's preferences, a new access token each time); a share checks its parameters and reports
// the result to the listener. Answers are posted to the main looper, as the SDK answers from
// onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {

    private static final String PREFS = "tencent_standin";
    /** Seconds a sign-in stays valid (90 days). */
    private static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken qqToken;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Signs in with this device's identity; listener gets {"ret":0,"openid","access_token","expires_in"}. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", deviceOpenId());
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            return -1;
        }
        if (listener != null) {
            post(() -> listener.onComplete(response));
        }
        return 0;
    }

    private String deviceOpenId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "openid_" + qqToken.getAppId();
        String openId = prefs.getString(key, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            prefs.edit().putString(key, openId).apply();
        }
        return openId;
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** Shares to a QQ friend: needs a title and a target URL; the result goes to listener. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener, params == null ? null : params.getString("targetUrl"));
    }

    /** Shares to Qzone: needs a title and a target URL; the result goes to listener. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener, params == null ? null : params.getString("targetUrl"));
    }

    private void share(Bundle params, final IUiListener listener, String targetUrl) {
        if (listener == null) {
            return;
        }
        final String title = params == null ? null : params.getString("title");
        if (title == null || title.isEmpty() || targetUrl == null || targetUrl.isEmpty()) {
            post(() -> listener.onError(new UiError(-6, "title and targetUrl are required", null)));
            return;
        }
        post(() -> {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
    }

    /**
     * Passes a QQ activity result to listener. Sign-in and share answer their listeners directly
     * here, so there is never a pending result: returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Reads a sign-in result out of an activity result; none is ever pending (see onActivityResultData). */
    public static void handleResultData(Intent data, IUiListener listener) {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
