/*
 * Gathers a feed entry as one String per column, including nickName, which BlogBean keeps inside
 * its UserBean instead. Counts and flags such as likeCount and isliked are text here but ints in
 * BlogBean, so a caller must convert them when moving data between the two. The class has setters
 * only and no getters, so code holding an instance cannot read the values back through its own
 * methods.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 数据库中一条动态的各列（都是文本）
 */
public class FeedInfo {

    private String userId;
    private String feedId;
    private String petId;
    /**
     * Spelled cId, with setter setcId, unlike setCid in BlogBean; callers must use this exact
     * spelling.
     */
    private String cId;
    private String device;
    private String geo;
    private String sourceId;
    private String tagId;
    private String text;
    private String title;
    private String isBooked;
    private String bookCount;
    /**
     * Lower-case l in isliked and setIsliked, unlike isLiked in BlogBean.
     */
    private String isliked;
    private String likeCount;
    /**
     * Named createTime here, versus createTm in BlogBean and CommentBean.
     */
    private String createTime;
    private String commentCount;
    private String nickName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setPetId(String petId) {
        this.petId = petId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsBooked(String isBooked) {
        this.isBooked = isBooked;
    }

    public void setBookCount(String bookCount) {
        this.bookCount = bookCount;
    }

    public void setIsliked(String isliked) {
        this.isliked = isliked;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
