// Stand-in for the Xiaomi MIMC SDK: the server's answer to a sent message.
package com.xiaomi.mimc;

public class MIMCServerAck {
    private final String packetId;
    private final long sequence;
    private final long timestamp;
    private final int code;
    private final String desc;

    public MIMCServerAck(String packetId, long sequence, long timestamp, int code, String desc) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.code = code;
        this.desc = desc;
    }

    public String getPacketId() {
        return packetId;
    }

    /** The stored message's sequence; 0 when the message was refused. */
    public long getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** 200 when the message was stored and delivered. */
    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
