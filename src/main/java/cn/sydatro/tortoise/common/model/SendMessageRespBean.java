/*
 * Adds one id field to the result code inherited from BlogPublishRespBean; it has a getter only.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 发送消息返回结果bean，feedId 为新消息的 id
 */
public class SendMessageRespBean extends BlogPublishRespBean {

    private String feedId;

    public String getFeedId() {
        return feedId;
    }
}
