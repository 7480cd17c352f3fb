package cn.sydatro.tortoise.logic.login;

import cn.sydatro.tortoise.common.Ret;

/**
 * Registration; RegisterLogic reports the outcome by message, not through the returned Ret.
 */
public interface IRegisterLogic {
	/**
	 * 用户注册
	 * @param mobile
	 * @param password
	 */
	Ret<?> register(String mobile, String password);

	
}
