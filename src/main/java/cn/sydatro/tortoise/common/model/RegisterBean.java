/*
 * Pairs the result code with a UserBean for the registered account; both have getters only.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 注册返回结果bean
 */
public class RegisterBean {

    private ResultBean result;
    private UserBean user;

    public ResultBean getResult() {
        return result;
    }

    public UserBean getUser() {
        return user;
    }
}
