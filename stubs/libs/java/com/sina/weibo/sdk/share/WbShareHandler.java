// Stand-in for the old Weibo SDK API: Weibo share without the Weibo app. shareMessage checks the
// message and reports the result as the SDK's share result (success, or failure with the reason)
// to the log, since the app registers no share callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String TAG = "WbShareHandler";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    /** Shares message; clientOnly asks for the Weibo app only (there is none here, the share goes through anyway). */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            Log.w(TAG, "share failed: registerApp() was not called");
        } else if (message == null || message.textObject == null
                || message.textObject.text == null || message.textObject.text.isEmpty()) {
            Log.w(TAG, "share failed: the message has no text");
        } else {
            Log.i(TAG, "share success: " + message.textObject.text);
        }
    }
}
