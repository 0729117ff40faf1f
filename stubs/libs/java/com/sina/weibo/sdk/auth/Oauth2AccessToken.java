// Stand-in for the old Weibo SDK API: the result of a Weibo sign-in (uid, token, expiry).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid = "";
    private final String token;
    private final long expiresTime;

    /** expiresIn: seconds from now, as text. */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresTime = System.currentTimeMillis() + seconds * 1000;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }
}
