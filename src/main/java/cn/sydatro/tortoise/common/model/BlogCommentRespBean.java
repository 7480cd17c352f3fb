package cn.sydatro.tortoise.common.model;

/**
 * 发表评论返回结果bean
 */
public class BlogCommentRespBean extends BlogPublishRespBean {
}
