// Stand-in for the Xiaomi MIMC SDK: the constants the app and its chat wrapper use.
package com.xiaomi.mimc.common;

public final class MIMCConstant {
    private MIMCConstant() {
    }

    /** Connection state a MIMCUser reports to its MIMCOnlineStatusListener. */
    public enum OnlineStatus {
        ONLINE,
        OFFLINE
    }
}
