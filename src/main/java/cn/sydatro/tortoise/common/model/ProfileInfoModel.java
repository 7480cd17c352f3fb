/*
 * Holds a user's profile: account and contact details, location, image and avatar ids, creation
 * time, and counts and follow data, with getter and setter pairs for most fields. Counts such as
 * feedCount, bookCount, following and follower are Strings, not numbers. getLittleAvatarByteByPath
 * turns the stored littleAvatar id into a file path through FilePathUtils and reads that file with
 * FileUtil. LoginBean carries one, and the fixed serialVersionUID keeps its Java serialization
 * form stable.
 */
package cn.sydatro.tortoise.common.model;

import cn.sydatro.tortoise.utils.FilePathUtils;
import cn.sydatro.tortoise.utils.log.util.FileUtil;
import java.io.Serializable;

/**
 * 个人资料（自己或好友）
 */
public class ProfileInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;
    private String userId;
    private String mobile;
    /**
     * The field is nickname, but its accessors are getNickName and setNickName; the capital N
     * applies only to the methods.
     */
    private String nickname;
    private String signature;
    private String address;
    private String email;
    private String gender;
    private String province;
    private String city;
    private String imgId;
    private String remark;
    /**
     * The field is createTm, but its accessors drop the e as getCreatTm and setCreatTm.
     */
    private long createTm;
    private String littleAvatar;
    /**
     * Has a setter but no getter here, so nothing in this class reads it back.
     */
    private String largeAvatar;
    private String feedCount;
    private String bookCount;
    /**
     * A String whose values this class does not define; it only stores and returns it.
     */
    private String friendType;
    private String following;
    private String follower;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreatTm() {
        return createTm;
    }

    public void setCreatTm(long createTm) {
        this.createTm = createTm;
    }

    public String getLittleAvatar() {
        return littleAvatar;
    }

    public void setLittleAvatar(String littleAvatar) {
        this.littleAvatar = littleAvatar;
    }

    public void setLargeAvatar(String largeAvatar) {
        this.largeAvatar = largeAvatar;
    }

    public String getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(String feedCount) {
        this.feedCount = feedCount;
    }

    public String getBookCount() {
        return bookCount;
    }

    public void setBookCount(String bookCount) {
        this.bookCount = bookCount;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    /**
     * 本地缓存的小头像，littleAvatar 存的是头像文件对应的 id，没有时返回 null
     */
    public byte[] getLittleAvatarByteByPath() {
        // Only null is screened out; any other id, even one with no cached file, goes on to the
        // path lookup and to FileUtil.fileToByte.
        if (littleAvatar == null) {
            return null;
        }
        // Example: with littleAvatar "abc", getFriendLittleAvatarPath("abc") builds the cached
        // path, and the bytes FileUtil reads from that file are returned as they come.
        return FileUtil.fileToByte(FilePathUtils.getInstance().getFriendLittleAvatarPath(littleAvatar));
    }
}
