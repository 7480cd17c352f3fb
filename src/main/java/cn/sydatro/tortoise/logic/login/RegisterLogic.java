/*
 * Sends a registration request asynchronously and reports REGISTER_SUCCESS or REGISTER_ERROR
 * through BaseLogic's messages. Unlike login, it never inspects the response body, so transport
 * success alone counts as success.
 */
package cn.sydatro.tortoise.logic.login;

import android.content.Context;

import cn.sydatro.tortoise.common.FusionMessageType.RegisterMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.net.login.RegisterHttpManager;

public class RegisterLogic extends BaseLogic implements IRegisterLogic{

    private Context mContext;
    public RegisterLogic(Context context){
    	this.mContext = context;
    }

	@Override
	public Ret<?> register(String mobile, String password) {
		RegisterHttpManager httpManager = new RegisterHttpManager();
		httpManager.register(mobile, password, 0, "0",new IHttpListener() {

			@Override
			public void onProgress(boolean isProgress) {

			}

			@Override 
			public void onResult(int action, Response response) {
				// Payload and result code are attached in both branches, so error listeners can
				// still read what the server returned.
				Ret<Object> result = new Ret<Object>();
				result.setObj(response.getObj());
				result.setRet(response.getResultCode());
				if(response.getResponseCode()==Response.ResponseCode.Succeed)
				{
					// 注册成功
					sendMessage(RegisterMessageType.REGISTER_SUCCESS, result);
				}	
				else{
					// 注册失败
					sendMessage(RegisterMessageType.REGISTER_ERROR, result);
				}
			}
		});
		return null;
	}

	
}
