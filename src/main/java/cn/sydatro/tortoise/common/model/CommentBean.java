/*
 * Holds one comment on a feed entry: its own commentId, the feedId it belongs to, a replyCommentId
 * linking to another comment, the text, device and geo, a creation time and the author, each
 * behind a getter and setter. Unlike BlogBean, it is not Serializable, so it cannot be passed
 * whole through Java serialization.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 评论
 */
public class CommentBean {

    private String commentId;
    private String userId;
    private String feedId;
    private String device;
    private String geo;
    private long createTm;
    private String title;
    private String text;
    /**
     * Refers to another comment by its commentId; this class does not check that the target exists
     * or belongs to the same feed.
     */
    private String replyCommentId;
    private String sourceId;
    /**
     * Author object, kept beside userId with nothing here linking the two, as in BlogBean.
     */
    private UserBean user;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public long getCreateTm() {
        return createTm;
    }

    public void setCreateTm(long createTm) {
        this.createTm = createTm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(String replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
