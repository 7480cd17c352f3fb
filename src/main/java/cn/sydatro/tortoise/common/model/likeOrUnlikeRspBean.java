/*
 * Wraps a single likeOrUnlikeRsp value, reached through getLkRsp and setLkRsp rather than
 * accessors named after the field.
 */
package cn.sydatro.tortoise.common.model;

public class likeOrUnlikeRspBean {
    private likeOrUnlikeRsp likeOrUnlikeRsp;

    public likeOrUnlikeRsp getLkRsp() {
        return likeOrUnlikeRsp;
    }

    public void setLkRsp(likeOrUnlikeRsp lkRsp) {
        this.likeOrUnlikeRsp = lkRsp;
    }

}
