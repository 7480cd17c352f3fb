package cn.sydatro.tortoise.common.model;

/**
 * 查询个人资料返回结果bean
 */
public class ProfileRespBean extends LoginBean {
}
