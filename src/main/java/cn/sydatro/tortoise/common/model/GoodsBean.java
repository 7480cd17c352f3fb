/*
 * Adds nothing to BlogBean; it gives goods entries their own type and serialVersionUID.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 商品（cid 2）
 */
public class GoodsBean extends BlogBean {

    private static final long serialVersionUID = 1L;
}
