/*
 * Pairs a result code with a list of TopicBean entries; both are read-only here and null until
 * filled.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 话题列表返回结果bean
 */
public class TopicListRespBean {

    private ResultBean result;
    private List<TopicBean> infos;

    public ResultBean getResult() {
        return result;
    }

    public List<TopicBean> getInfos() {
        return infos;
    }
}
