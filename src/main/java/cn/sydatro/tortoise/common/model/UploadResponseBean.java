/*
 * Holds the reply to an image upload: a status code string in retCode and a FileDesc in retDesc.
 * The accessors neither check nor convert either value.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 上传图片返回结果的json 实体对象
 * 
 */
public class UploadResponseBean {

    private String retCode;  // 返回状态
    private FileDesc retDesc; // 文件描述

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public FileDesc getRetDesc() {
        return retDesc;
    }

    public void setRetDesc(FileDesc retDesc) {
        this.retDesc = retDesc;
    }

}
