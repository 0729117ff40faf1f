// Stand-in for the Xiaomi MIMC SDK: answers a MIMCUser's unlimited-group requests.
package com.xiaomi.mimc;

public interface MIMCUnlimitedGroupHandler {
    /** code 200 on success; context is the object given to the request. */
    void handleCreateUnlimitedGroup(long topicId, String topicName, int code, String errMsg, Object context);

    void handleQuitUnlimitedGroup(long topicId, int code, String errMsg, Object context);
}
