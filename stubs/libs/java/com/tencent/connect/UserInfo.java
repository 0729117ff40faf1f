// Stand-in for the QQ SDK (Tencent open SDK): the signed-in QQ user's profile. It answers with the
// nickname of this device's QQ identity (made from the openid) and no picture.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** listener gets {"ret":0,"nickname","figureurl_qq_1","figureurl_qq_2",...}, or an error without a valid session. */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (token == null || !token.isSessionValid()) {
            main.post(() -> listener.onError(new UiError(100030, "not signed in", null)));
            return;
        }
        String openId = token.getOpenId();
        try {
            final JSONObject info = new JSONObject()
                    .put("ret", 0)
                    .put("msg", "")
                    .put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)))
                    .put("gender", "")
                    .put("figureurl_qq_1", "")
                    .put("figureurl_qq_2", "");
            main.post(() -> listener.onComplete(info));
        } catch (JSONException e) {
            main.post(() -> listener.onError(new UiError(-1, e.getMessage(), null)));
        }
    }
}
