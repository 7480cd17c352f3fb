/*
 * Holds a message-page response: a ResultBean and a list of MessageBean. The list lives in the
 * field infos, but its accessors are named getMessageList and setMessageList.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 消息页面返回bean
 *
 */
public class MessageListRspBean {

    private List<MessageBean>  infos;
    private ResultBean  result;

    public List<MessageBean> getMessageList() {
        return infos;
    }

    public void setMessageList(List<MessageBean> messageList) {
        this.infos = messageList;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

}
