/*
 * Handles login, logout and password change by sending asynchronous HTTP requests, each through a
 * new LoginHttpManager, and reporting the outcome as a LoginMessageType message through
 * BaseLogic's sendMessage rather than as a return value. Each callback wraps the response's result
 * code, and on success the payload, in a Ret and picks a success or error message. A successful
 * login stores the user id in the application, in shared preferences and through FilePathUtils. It
 * then saves the account row that getLastLoginAccountModel reads back. A successful password
 * change rewrites the stored password.
 */
package cn.sydatro.tortoise.logic.login;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.AccountDbHelper;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.common.model.AccountModel;
import cn.sydatro.tortoise.common.model.LoginBean;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.net.login.LoginHttpManager;
import cn.sydatro.tortoise.utils.FilePathUtils;

/**
 * 用户登录逻辑
 */
public class LoginLogic extends BaseLogic implements ILoginLogic{

    private static final String TAG = "LoginLogic";
    /**
     * Shared singleton helper: login inserts into it, modifyPassWd updates it, and
     * getLastLoginAccountModel reads from it.
     */
    private AccountDbHelper mAccountDbHelper;
    /**
     * Used only to open shared preferences after a successful login.
     */
    private Context mContext;
    public LoginLogic(Context context){
    	this.mContext=context;
    	this.mAccountDbHelper = AccountDbHelper.getInstance();
    }
    
    @Override
	public void sendLoginMessage(int msgtype, Object obj) {
		// Lets callers post any message through the same channel the HTTP callbacks use.
		sendMessage(msgtype, obj);
	}
    
    
    @Override
	public Ret<?> login(final String account, final String password) {
		// The outcome arrives later in onResult, so callers must listen for the login messages
		// instead of using the returned value.
		LoginHttpManager httpManager = new LoginHttpManager();
		httpManager.login(account, password, 0, "0",new IHttpListener() {

			@Override
			public void onProgress(boolean isProgress) {

			}

			@Override
			public void onResult(int action, Response response) {
				Ret<Object> result = new Ret<Object>();
				// The result code is set before any branching, so error messages carry it as well.
				result.setRet(response.getResultCode());
				// Transport success is not enough on its own: the body must be a LoginBean whose
				// result has retCode 0. For example, Succeed with retCode 1 sends LOGIN_AAS_ERROR
				// with the bean attached.
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					result.setObj(response.getObj());
					LoginBean loginBean = (LoginBean) response.getObj();
					if(loginBean == null){
						// 登录失败
						sendMessage(LoginMessageType.LOGIN_AAS_ERROR, result);
					}else{

						ResultBean resultBean = loginBean.getResult();
						if (resultBean!=null && resultBean.getRetCode()==0){
							String userId = null;
							ProfileInfoModel profile = loginBean.getProfile();
							// The user id is stored only when the profile carries one; otherwise
							// the account row below is saved with a null user id.
							if(profile != null && profile.getUserId() != null){
								userId = profile.getUserId();
								BaseApplication.setUserId(loginBean.getProfile().getUserId());
								// commit writes synchronously, so the id is on disk before the
								// account row is saved and the success message is sent.
								SharedPreferences sp = mContext.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
								sp.edit().putString(Constant.KEY_USER_ID, userId).commit();
								// Called only for its effect; the returned value is dropped.
								FilePathUtils.getInstance().getLocalStorageDir(userId, null, null);
								
							}
							// The row gets auto-login and remember-password set to 1 and the
							// current time in milliseconds as its timestamp.
							AccountModel accountMod = new AccountModel();
							accountMod.setAccount(account);
						    accountMod.setPassWord(password);
						    accountMod.setAutoLogin(1);
						    accountMod.setRememberPass(1);
						    accountMod.setTimestamp(String.valueOf(System.currentTimeMillis()));
						    accountMod.setUserId(userId);
						    mAccountDbHelper.insertAccountInfo(accountMod);
						    // 登录成功
					        sendMessage(LoginMessageType.LOGIN_AAS_SUCCESS, result);
				        }else{
				        	 sendMessage(LoginMessageType.LOGIN_AAS_ERROR, result);
				        }
					   }
					} else{
						 sendMessage(LoginMessageType.LOGIN_AAS_ERROR, result);
					}
			}
		});
		return null;
	}

	/**
	 * Returns the profile's user id after tagging the profile with the account and upserting it.
	 * Returns null when there is no bean or the retCode is not 0.
	 */
	private String insertProfile(String account, Response response) {
		LoginBean loginBean = (LoginBean) response.getObj();
		String userId = null;
		if(loginBean == null){
			userId = null;
		}else {
			ResultBean resultBean = loginBean.getResult();
			if (resultBean != null && resultBean.getRetCode()== 0)
			{
				ProfileInfoModel profile = loginBean.getProfile();
				profile.setAccount(account);
				userId = profile.getUserId();
				InsertProfile(profile);
			}
		}
		return userId;
	}

	// 先尝试更新资料，不存在时再插入
	public void InsertProfile(ProfileInfoModel profile) {

		// Any false result from the update leads to an insert attempt.
		ProfileInfoDbHelper DbProfile = ProfileInfoDbHelper.getInstance();
		boolean issuccess = DbProfile.updateProfileInfoModel(profile);
		if (!issuccess)
		{
			DbProfile.insertProfileInfoModel(profile);
		}
	}

	@Override
	public Ret<?> logout(final String account, final boolean isModifyPwd) {
		LoginHttpManager httpManager = new LoginHttpManager();
		httpManager.logout(account,new IHttpListener() {

			@Override
			public void onProgress(boolean isProgress) {

			}

			@Override
			public void onResult(int action, Response response) {
				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				// Two flags choose among four messages, the response code and isModifyPwd. For
				// example, a failed logout after a password change sends MODIFY_LOGOUT_AAS_ERROR.
				// No local account data is touched in either case.
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					result.setObj(response.getObj());
					if(isModifyPwd)
					{
						// 修改密码后注销成功
						sendMessage(LoginMessageType.MODIFY_LOGOUT_AAS_SUCCESS, result);
					}else
					{
						// 注销成功
						sendMessage(LoginMessageType.LOGOUT_AAS_SUCCESS, result);
					}
				}	
				else{
					if (isModifyPwd) {
						// 修改密码后注销失败
						sendMessage(LoginMessageType.MODIFY_LOGOUT_AAS_ERROR, result);
					} 
					else
					{
						// 注销失败
						sendMessage(LoginMessageType.LOGOUT_AAS_ERROR, result);
					}
				}
			}
		});
		return null;
	}

	@Override
	public void init(String cfgfileParentParh, int logintimeout,
			int loginkeeptime, int clienttype, String clientversion) {
		
	}

	@Override
	public void setAccount(String account, String pwM5) {
		
	}

	@Override
	public AccountModel getLastLoginAccountModel() {
		// Reads back what the helper stores; within this class, login is what writes those rows.
		return mAccountDbHelper.getAccountInfo();
	}

	@Override
	public Ret<?> getLoginParam(String paramindex) {
		return null;
	}

	@Override
	public Ret<String> getClientUUID() {
		return null;
	}

	@Override
	public int deleteAccount(String account, int accountype) {
		return 0;
	}

	@Override
	public Ret<?> getAccountList() {
		return null;
	}
	@Override
	public void modifyPassWd(final String account,final String oldPwd,final String newPwd) {
        LoginHttpManager httpManager = new LoginHttpManager();
		httpManager.modifyPassWd(account, oldPwd, newPwd,new IHttpListener() {
			@Override
			public void onProgress(boolean isProgress) {

			}

			@Override
			public void onResult(int action, Response response) {
				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				// Success needs both Succeed and a ResultBean with retCode 0. A null body or a
				// nonzero code sends LOGIN_MODIFY_PWD_FAIL carrying only the result code.
				if(response.getResponseCode()==Response.ResponseCode.Succeed)
				{
					ResultBean resultbean =(ResultBean) response.getObj();
					if(resultbean==null)
					{
						// 修改密码失败
						sendMessage(LoginMessageType.LOGIN_MODIFY_PWD_FAIL, result);
					}else {
                        if (resultbean.getRetCode()==0) {
							result.setObj(response.getObj());
							// The local password is replaced before the success message is sent,
							// so listeners that read the account already see newPwd.
							mAccountDbHelper.updateAccountPasswd(account,newPwd);
							// 修改密码成功
							sendMessage(LoginMessageType.LOGIN_MODIFY_PWD_SUCCESS, result);
						}else {
							sendMessage(LoginMessageType.LOGIN_MODIFY_PWD_FAIL, result);
						}
					}
				}else {
					sendMessage(LoginMessageType.LOGIN_MODIFY_PWD_FAIL, result);
				}
			}
		});
	}

}
