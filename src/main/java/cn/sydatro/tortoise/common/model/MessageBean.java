/*
 * Extends BlogBean with chat fields: a message id, the other user's id, and text flags for
 * direction, send success and read state, each behind a getter and setter.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 聊天消息，与动态同一记录，另有消息字段；以 msgId 为主键
 */
public class MessageBean extends BlogBean {

    private static final long serialVersionUID = 1L;

    private String msgId;
    private String friendUserId;
    /**
     * These flags are Strings, not booleans, and this class defines no values for them, so callers
     * must compare them as text.
     */
    private String sendOrRec;
    private String successFlag;
    private String readFlag;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getSendOrRec() {
        return sendOrRec;
    }

    public void setSendOrRec(String sendOrRec) {
        this.sendOrRec = sendOrRec;
    }

    public String getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(String successFlag) {
        this.successFlag = successFlag;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }
}
