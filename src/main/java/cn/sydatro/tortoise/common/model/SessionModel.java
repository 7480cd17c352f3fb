/*
 * Serializable summary of one chat session with a friend: the friend's id, nickname and image id,
 * the latest message's id, content and time, and an unread count. Its fields follow the session
 * table created in MutiEntryDbHelper, but three names differ: lastMsgId matches latestmsgid,
 * latestStamptime matches latestmsgtime, and unreadCount matches unreadnum.
 */
package cn.sydatro.tortoise.common.model;

import java.io.Serializable;

public class SessionModel implements Serializable{
 
    private static final long serialVersionUID = 1L;
    private String friendUserId;
    private String friendNickname;
    private String friendImgId;
    private String lastMsgId;
    private String latestMsgContent;
    private String latestStamptime;
    /**
     * Starts at 0 on a new instance, and the setter accepts any int, including negative values.
     */
    private int unreadCount;
    

    public String getFriendUserId() {
        return friendUserId;
    }
    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }
    public String getFriendNickname() {
        return friendNickname;
    }
    public void setFriendNickname(String friendNickname) {
        this.friendNickname = friendNickname;
    }
    public String getFriendImgId() {
        return friendImgId;
    }
    public void setFriendImgId(String friendImgId) {
        this.friendImgId = friendImgId;
    }
    public String getLastMsgId() {
        return lastMsgId;
    }
    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }
    public String getLatestMsgContent() {
        return latestMsgContent;
    }
    public void setLatestMsgContent(String latestMsgContent) {
        this.latestMsgContent = latestMsgContent;
    }
    public String getLatestStamptime() {
        return latestStamptime;
    }
    public void setLatestStamptime(String latestStamptime) {
        this.latestStamptime = latestStamptime;
    }
    public int getUnreadCount() {
        return unreadCount;
    }
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }


}
