package com.caldalix.eentertainment.mimc.bean;

/**
 * One chat message as the screens show it: who sent it, its envelope, and whether it is a
 * one-to-one message (single) or a group message (topicId). sequence is the server's order number
 * as text, null for a message that has not been acknowledged yet.
 */
public class ChatMsg {
    private String fromAccount;
    private Msg msg;
    private boolean single;
    private long topicId;
    private String bizType;
    private String sequence;

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public boolean isSingle() {
        return single;
    }

    /** Same as isSingle(), for callers that write the property as "single". */
    public boolean getSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
