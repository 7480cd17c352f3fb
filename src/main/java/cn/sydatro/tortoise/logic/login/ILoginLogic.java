package cn.sydatro.tortoise.logic.login;

import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.AccountModel;

/**
 * Login, logout and password-change operations. In LoginLogic, login and logout return null at
 * once. modifyPassWd returns nothing. The outcome of each comes later as a login message type
 * carrying a Ret with the server result code.
 */
public interface ILoginLogic {


	/**
	 * 用户登录
	 * @param account
	 * @param password
	 */
	Ret<?> login(String account, String password);

	int deleteAccount(String account, int accountype);

	Ret<?> getAccountList();
	

	/**
	 * 注销登录
	 * @param account 账号
	 * @param issave 是否因修改密码而注销
	 */
	Ret<?> logout(String account, boolean issave);
	/**
	 *发送相关消息
	 */
	void sendLoginMessage(int msgtype, Object obj);
	
	/**
	 * 修改密码
	 * @param account
	 * @param oldPwd
	 * @param newPwd
	 */
	void  modifyPassWd(final String account,String oldPwd, final String newPwd);

	/**
	 * 初始化
	 * @param cfgfileParentParh   配置文件全路径
	 * @param logintimeout     登录超时设置
	 * @param loginkeeptime         登录keeplive设置
	 * @param clienttype     设置登录设备类型
	 * @param clientversion        设置版本信息
	 */
    void init(String cfgfileParentParh, int logintimeout,
                     int loginkeeptime, int clienttype, String clientversion);
    
    /**
	 * 设置当前使用账号
	 * @param account
	 * @param pwM5
	 */
	void setAccount(final String account, final String pwM5);
	
    /**
     * 获取最后一次登录成功的账号 信息
     * @return 最后一次登录成功的账号信息
     */
    AccountModel getLastLoginAccountModel();
    
    /**
     * 获取本地缓存中配置信息
     * @param paramindex
     */
    Ret<?> getLoginParam(String paramindex);
    /**
     * 获取唯一MAC标识记录ID  
     * @return  唯一MAC标识记录 
     */
    Ret<String> getClientUUID();
}
