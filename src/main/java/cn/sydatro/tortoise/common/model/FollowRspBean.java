/*
 * Holds one list response: a ResultBean next to a list of ProfileInfoModel entries. The getters
 * and setters keep and return the given references without copying or null checks.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 关注列表（或粉丝列表、好友列表）返回结果bean
 *
 */
public class FollowRspBean
{
    private ResultBean  result;
    private List<ProfileInfoModel>  userList;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public List<ProfileInfoModel> getUserList() {
        return userList;
    }

    public void setUserList(List<ProfileInfoModel> userList) {
        this.userList = userList;
    }
}
