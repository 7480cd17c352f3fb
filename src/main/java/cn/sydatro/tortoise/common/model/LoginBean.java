/*
 * Pairs the result code with a ProfileInfoModel; ProfileRespBean reuses this shape by extending
 * it.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 登录返回结果bean
 */
public class LoginBean {

    private ResultBean result;
    private ProfileInfoModel profile;

    public ResultBean getResult() {
        return result;
    }

    public ProfileInfoModel getProfile() {
        return profile;
    }
}
