/*
 * Holds the publisher data shown on entries, comments and messages: id, nickname, image id and
 * account. userId and account have getters only, while nickname and imgId can also be set. It is
 * Serializable because BlogBean holds one as a field.
 */
package cn.sydatro.tortoise.common.model;

import java.io.Serializable;

/**
 * 动态、评论、消息的发布者
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String nickname;
    private String imgId;
    private String account;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getAccount() {
        return account;
    }
}
