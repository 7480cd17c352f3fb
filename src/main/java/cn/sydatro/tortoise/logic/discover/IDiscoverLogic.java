package cn.sydatro.tortoise.logic.discover;

/**
 * 发现逻辑接口
 * 
 */
public interface IDiscoverLogic {
}
