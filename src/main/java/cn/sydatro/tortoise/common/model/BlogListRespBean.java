/*
 * Pairs a result code with a list of BlogBean entries; both are read-only here and null until
 * filled.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 日志列表返回结果bean
 */
public class BlogListRespBean {

    private ResultBean result;
    private List<BlogBean> infos;

    public ResultBean getResult() {
        return result;
    }

    public List<BlogBean> getInfos() {
        return infos;
    }
}
