// Stand-in for the Xiaomi MIMC SDK: a message to a group (topic), normal or unlimited.
package com.xiaomi.mimc;

public class MIMCGroupMessage {
    private final String packetId;
    private final long sequence;
    private final String fromAccount;
    private final long topicId;
    private final byte[] payload;
    private final String bizType;
    private final long timestamp;

    public MIMCGroupMessage(String packetId, long sequence, String fromAccount, long topicId,
                            byte[] payload, String bizType, long timestamp) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.fromAccount = fromAccount;
        this.topicId = topicId;
        this.payload = payload;
        this.bizType = bizType;
        this.timestamp = timestamp;
    }

    public String getPacketId() {
        return packetId;
    }

    /** Server-given order number, 0 while not stored by the server. */
    public long getSequence() {
        return sequence;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTopicId() {
        return topicId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getBizType() {
        return bizType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
