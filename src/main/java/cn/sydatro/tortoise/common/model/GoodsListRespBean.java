/*
 * Pairs a result code with a list of GoodsBean entries; both are read-only here and null until
 * filled.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 商品列表返回结果bean
 */
public class GoodsListRespBean {

    private ResultBean result;
    private List<GoodsBean> infos;

    public ResultBean getResult() {
        return result;
    }

    public List<GoodsBean> getInfos() {
        return infos;
    }
}
