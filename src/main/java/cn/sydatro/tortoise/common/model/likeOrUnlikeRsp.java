/*
 * Carries the result code and favorCount, which is a String rather than a number, both through
 * getters only.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 喜欢和取消喜欢操作共用一个返回结果
 */
public class likeOrUnlikeRsp {

    private ResultBean result;
    private String favorCount;

    public ResultBean getResult() {
        return result;
    }

    public String getFavorCount() {
        return favorCount;
    }
}
