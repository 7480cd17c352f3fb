/*
 * Holds one feed entry: its ids, the author and pet objects, its text, and the counters and flags
 * a reader sees, each behind a plain getter and setter. GoodsBean, TopicBean and MessageBean
 * extend it. It is Serializable, which also requires the nested UserBean and PetInfo to be
 * Serializable, and they are.
 */
package cn.sydatro.tortoise.common.model;

import java.io.Serializable;

/**
 * 动态（cid 区分日志、商品、话题等，发布时都用它）
 */
public class BlogBean implements Serializable {

    /**
     * Fixed at 1, so the Java serialization form stays readable as long as the fields stay
     * compatible; each subclass declares its own value.
     */
    private static final long serialVersionUID = 1L;

    private String feedId;
    private String userId;
    /**
     * Author object, held beside the separate userId field; no code here keeps the two in step, so
     * a caller changing one must change the other.
     */
    private UserBean user;
    private String petId;
    /**
     * Has a getter but no setter in this class, so setPetId changes only the id and leaves this
     * object as it was.
     */
    private PetInfo pet;
    /**
     * Plain int with no range check; the subclass comments give 2 for goods and 3 for topics.
     */
    private int cid;
    private String device;
    private String geo;
    private String sourceId;
    private int tagId;
    private String text;
    private String title;
    /**
     * The flag is an int, not a boolean, and is set apart from its count; toggling isBooked or
     * isLiked does not touch bookCount or likeCount, so a caller must update both.
     */
    private int isBooked;
    private int bookCount;
    private int isLiked;
    private int likeCount;
    /**
     * A long whose unit this class does not fix; it only stores and returns the value.
     */
    private long createTm;
    private int commentCount;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getPetId() {
        return petId;
    }

    public void setPetId(String petId) {
        this.petId = petId;
    }

    public PetInfo getPet() {
        return pet;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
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

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(int isBooked) {
        this.isBooked = isBooked;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getCreateTm() {
        return createTm;
    }

    public void setCreateTm(long createTm) {
        this.createTm = createTm;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
