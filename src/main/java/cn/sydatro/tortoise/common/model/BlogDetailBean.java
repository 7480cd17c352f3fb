/*
 * Pairs a result code with one feed entry's CommentBean list; both have getters only and stay null
 * until filled.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 动态详情（评论列表）返回结果bean
 */
public class BlogDetailBean {

    private ResultBean result;
    private List<CommentBean> comments;

    public ResultBean getResult() {
        return result;
    }

    public List<CommentBean> getComments() {
        return comments;
    }
}
