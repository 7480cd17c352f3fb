/*
 * Pairs a result code with a list of PetInfo; both are read-only here and null until filled.
 */
package cn.sydatro.tortoise.common.model;

import java.util.List;

/**
 * 宠物列表返回结果bean
 */
public class PetListRespBean {

    private ResultBean result;
    private List<PetInfo> petList;

    public ResultBean getResult() {
        return result;
    }

    public List<PetInfo> getPetList() {
        return petList;
    }
}
