// Stand-in for the Xiaomi MIMC SDK: a one-to-one message as sent and received.
package com.xiaomi.mimc;

public class MIMCMessage {
    private final String packetId;
    private final long sequence;
    private final String fromAccount;
    private final String toAccount;
    private final byte[] payload;
    private final String bizType;
    private final long timestamp;

    public MIMCMessage(String packetId, long sequence, String fromAccount, String toAccount,
                       byte[] payload, String bizType, long timestamp) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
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

    public String getToAccount() {
        return toAccount;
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
