/*
 * Carries the result code and the petId from the reply, both through getters only.
 */
package cn.sydatro.tortoise.common.model;

/**
 * 添加宠物返回结果bean
 */
public class PetRespBean {

    private ResultBean result;
    private String petId;

    public ResultBean getResult() {
        return result;
    }

    public String getPetId() {
        return petId;
    }
}
