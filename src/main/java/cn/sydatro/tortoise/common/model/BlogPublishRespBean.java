/*
 * Carries only a result code; the comment and send-message replies extend it.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 发布动态返回结果bean
 */
public class BlogPublishRespBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }
}
