/*
 * Holds only retCode, read through its getter; no setter exists in this class.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 服务器返回的结果码，0 表示成功
 */
public class ResultBean {

    private int retCode;

    public int getRetCode() {
        return retCode;
    }
}
