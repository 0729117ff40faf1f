// Stand-in for the QQ SDK (Tencent open SDK): the callback of sign-in, user info and share requests.
package com.tencent.tauth;

public interface IUiListener {
    /** response is a JSONObject with "ret" 0 and the request's data. */
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
