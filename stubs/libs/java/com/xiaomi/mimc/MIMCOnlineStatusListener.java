// Stand-in for the Xiaomi MIMC SDK: told when a MIMCUser goes online or offline.
package com.xiaomi.mimc;

import com.xiaomi.mimc.common.MIMCConstant;

public interface MIMCOnlineStatusListener {
    /**
     * @param type   what changed the state ("login", "logout")
     * @param reason short reason code, empty on success
     * @param desc   human readable description, empty on success
     */
    void statusChange(MIMCConstant.OnlineStatus status, String type, String reason, String desc);
}
