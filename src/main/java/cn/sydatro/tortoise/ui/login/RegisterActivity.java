/*
 * Runs sign-up as a chain of asynchronous steps, each started by the result message of the one
 * before. The chain registers the account, creates a profile on the server for the new user, logs
 * in with the same credentials, saves the returned profile locally, then opens the profile editing
 * screen. All the steps meet in handleStateMessage, and the progress dialog stays up across them
 * until a final or failing step dismisses it. The back button, the back key and a failed login
 * each finish this screen and reopen the login screen, carrying the "requestLogin" flag forward.
 */
package cn.sydatro.tortoise.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.RegisterMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.common.model.LoginBean;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.common.model.RegisterBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.login.ILoginLogic;
import cn.sydatro.tortoise.logic.login.IRegisterLogic;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BasicActivity implements View.OnClickListener{
	private static final String TAG = "RegisterActivity";
	
	//account
	private EditText mAccountEdt;
	
	//password
	private EditText mPasswdEdt;
	
	private Button mRegistBtn;

	private IRegisterLogic mRegisterLogic;
	/**
	 * Used in chain order: mRegisterLogic first, then mProfileLogic, then mLoginLogic.
	 */
	private ILoginLogic mLoginLogic;
	private IProfileLogic mProfileLogic;
	private ProgressDialog progressDialog = null;
	/**
	 * Set by the login worker thread and stamped onto the profile when LOGIN_AAS_SUCCESS arrives.
	 */
	private String mAccount = "";
	private TextView mServiceTxt;

	/**
	 * Local code for the delayed post-login step. It shares the switch with login, register and
	 * profile message types, so it must not equal any of them.
	 */
	private static final int DEALY_TO_MAINTAB = 101;

	/**
	 * Forwarded in every intent this screen starts. It also decides whether LOGIN_SUCCESS_REFRESH
	 * is sent after the post-login step.
	 */
	private boolean mRequestLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initLogics();
		initView();
	}
	
	@Override
    protected void initLogics() {
        mRegisterLogic = (IRegisterLogic) getLogicByInterfaceClass(IRegisterLogic.class);
        mLoginLogic = (ILoginLogic)getLogicByInterfaceClass(ILoginLogic.class);
        mProfileLogic = (IProfileLogic) getLogicByInterfaceClass(IProfileLogic.class);
	}

	private void initView(){
		if(getIntent() != null){
			mRequestLogin = getIntent().getBooleanExtra("requestLogin", false);	
		}
		TextView textView = (TextView)findViewById(R.id.title_textView);
		
		textView.setText(R.string.login_register);
		LinearLayout backBten = (LinearLayout)findViewById(R.id.back);
		// Unlike the login screen, back is always visible here; it leads back to the login screen.
		backBten.setVisibility(View.VISIBLE);
		backBten.setOnClickListener(this);
		
		mAccountEdt = (EditText)findViewById(R.id.txt_account);

		mPasswdEdt = (EditText)findViewById(R.id.txt_password);
		
		mRegistBtn = (Button)findViewById(R.id.btn_register);
		mServiceTxt = (TextView)findViewById(R.id.tv_service_protocol);
		mRegistBtn.setOnClickListener(this);
		mServiceTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_register:
		{

			// Same check order as the login screen: empty account, format, then empty password.
			// Each failure toasts and breaks before anything is sent.
			String account = mAccountEdt.getText().toString();
			String passwd = mPasswdEdt.getText().toString();
			if(TextUtils.isEmpty(account)){
				Toast.makeText(getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT).show();
				break;
			}
			 
			if(!isMobile(account)){
				Toast.makeText(getApplicationContext(), "请输入正确账号", Toast.LENGTH_SHORT).show();
				break;
			}
				
			if(TextUtils.isEmpty(passwd)){
			 	Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			 	break;
			}			
	
			hideSoftInputFromWindow();
			showProgressDialog();
			// Only registration starts here. Login follows later, from CREATE_FROFILE_SUCCESS,
			// using the values still in the fields.
			mRegisterLogic.register(account, passwd); 
		}
			break;
		case R.id.tv_service_protocol:
			startActivity("cn.sydatro.tortoise.SETTINGSPROTOCOL");
			break;
		case R.id.back:{
			// Finishes and reopens the login screen with the same flag, matching what onKeyDown
			// does for the back key.
			finish();
			Intent intent = new Intent();
			intent.putExtra("requestLogin", mRequestLogin);

			intent.setAction("cn.sydatro.tortoise.LOGIN");
			
			startActivity(intent);
		}
		}
	}

	/**
	 * Overwrites an existing stored profile, and inserts only when updateProfileInfoModel returns
	 * false.
	 */
	public void InsertProfile(ProfileInfoModel obj){
		ProfileInfoDbHelper profileInfoDbHelper = ProfileInfoDbHelper.getInstance();
		boolean result = profileInfoDbHelper.updateProfileInfoModel(obj);
		if(!result){
			profileInfoDbHelper.insertProfileInfoModel(obj);
		}
		
	}
	private void startMainTABActivity() {
		Intent intent = new Intent();
		intent.setAction("cn.sydatro.tortoise.MAINTAB");
		startActivity(intent);
	}

	/**
	 * Runs the login call on a worker thread. Its result returns as LOGIN_AAS_SUCCESS or
	 * LOGIN_AAS_ERROR to handleStateMessage.
	 */
	private void login(final String account, final String passwd) {
		new Thread() {
			public void run() {
				mAccount = account;
				mLoginLogic.login(account, passwd);
			};
		}.start();
	}
	
	@Override
	protected void handleStateMessage(Message msg) {

		switch (msg.what) {
		// Runs 500 ms after login succeeds. It saves the profile, then opens the profile modify
		// screen with "register" set to true and the requestLogin flag, sends the refresh only
		// when requestLogin is set, and finishes.
		case DEALY_TO_MAINTAB: {
			Logger.d(TAG, "handleStateMessage DEALY_TO_MAINTAB ");
			ProfileInfoModel obj = (ProfileInfoModel)msg.obj;
			// end login progress
			InsertProfile(obj);
			dismissProgressDialog();
			Intent intent = new Intent("cn.sydatro.tortoise.PROFILEMODIFY");
			intent.putExtra("requestLogin", mRequestLogin);
			intent.putExtra("register", true);
			startActivity(intent);
			if(mRequestLogin){
				Logger.d(TAG,"sendMessage LOGIN_SUCCESS_REFRESH ");
				// login success refresh
				mLoginLogic.sendLoginMessage(LoginMessageType.LOGIN_SUCCESS_REFRESH, null);
			}
			finish();
		}
			break;
		// login success
		case LoginMessageType.LOGIN_AAS_SUCCESS:	{
			
			// The profile taken from the LoginBean gets the account saved by login, then is handed
			// on in a DEALY_TO_MAINTAB message posted after 500 ms.
			Logger.i(TAG,"LOGIN_AAS_SUCCESS!");
			Ret<Object> obj = (Ret<Object>) msg.obj;
			obj.getResult();
			LoginBean login = (LoginBean) obj.getObj();
			ProfileInfoModel profile = login.getProfile();
			profile.setAccount(mAccount);
			Logger.d(TAG, "handleStateMessage LOGIN_AAS_SUCCESS ");
			Message m = new Message();
			m.what = DEALY_TO_MAINTAB;
			m.obj = profile;
			sendMessageDelayed(m, 500);
		}
			break;
			
		// login error
		case LoginMessageType.LOGIN_AAS_ERROR: {
			// Login after sign-up failed. The toast is picked as on the login screen (null bean or
			// result is generic, 400006 has its own text), then this screen is replaced by the
			// login screen.
			Logger.i(TAG, "LOGIN_AAS_ERROR!");
			dismissProgressDialog();
			Ret<Object> retObj = (Ret<Object>) msg.obj;
			LoginBean loginBean = (LoginBean) retObj.getObj();
			if (loginBean == null) {
				Toast.makeText(getApplicationContext(), "登录失败",Toast.LENGTH_SHORT).show();
			} else {
				ResultBean result = loginBean.getResult();
				if (result == null) {
					Toast.makeText(getApplicationContext(), "登录失败",Toast.LENGTH_SHORT).show();
				}else {
					int retC = result.getRetCode();
					if (retC == 400006) {		
						Toast.makeText(getApplicationContext(), "密码错误",Toast.LENGTH_SHORT).show();
					} else {
						
						Toast.makeText(getApplicationContext(), "登录失败",Toast.LENGTH_SHORT).show();
					}
				}									
		    }		
			finish();		
			Intent intent = new Intent();
			intent.putExtra("requestLogin", mRequestLogin);			
			intent.setAction("cn.sydatro.tortoise.LOGIN");			
			startActivity(intent);				
		}
		break;	
		// register success
		case RegisterMessageType.REGISTER_SUCCESS: {
			// Register reply. A null result shows a data error. Code 0 builds a profile whose
			// account and nick name are both the registered account, with the creation time in
			// milliseconds, and asks the server to create it under the user id. Code 400005 toasts
			// and clears both fields, and any other code only dismisses the dialog.
			Ret<Object> ret = (Ret<Object>) msg.obj;
			RegisterBean obj = (RegisterBean) ret
					.getObj();
			ResultBean result = obj.getResult();
			if(result == null){
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
				break;
			}
			ProfileInfoModel mInfoModel = null;
			int retC = 	result.getRetCode();	
			if (retC == 0) {
				Logger.i(TAG, "register success, now create profile!");
				mInfoModel = new ProfileInfoModel();
				mInfoModel.setAccount(obj.getUser().getAccount());
				mInfoModel.setNickName(obj.getUser().getAccount());
				mInfoModel.setCreatTm(System.currentTimeMillis());
				mProfileLogic.createProfileToServer(String.valueOf(obj.getUser().getUserId()), mInfoModel);
			}else if(retC == 400005){
				 dismissProgressDialog();
				 Toast.makeText(getApplicationContext(), "账号已被注册",
						 Toast.LENGTH_SHORT).show();
				 mAccountEdt.setText("");
				 mPasswdEdt.setText("");
			}else{
				dismissProgressDialog();
			}
		}
		break;
		// register failed
		case RegisterMessageType.REGISTER_ERROR:{
			dismissProgressDialog();
			 Toast.makeText(getApplicationContext(), "注册失败",
					 Toast.LENGTH_SHORT).show();
		 }
		break;
		
		// profile created on server
		case ProfileMessageType.CREATE_FROFILE_SUCCESS:{	
			// Credentials are read back from the fields rather than saved from onClick, so
			// whatever the fields hold when this reply arrives is what logs in.
			String account = mAccountEdt.getText().toString();
			String passwd = mPasswdEdt.getText().toString();	
			Logger.i(TAG, "create profile success!");
			Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
			login(account,passwd);
		}			
		break;
		// profile creation on server failed
		case ProfileMessageType.CREATE_FROFILE_ERROR:{
        	dismissProgressDialog();
		    Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
		}
		break;		
		}
		// Every message is also passed to the base class after the switch.
		super.handleStateMessage(msg);
	}

    /**
     * Back key behaves like the back button. Returning true stops the default back handling from
     * also running.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
			Intent intent = new Intent();
			intent.putExtra("requestLogin", mRequestLogin);
			intent.setAction("cn.sydatro.tortoise.LOGIN");
			
			startActivity(intent);
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }

	/**
	 * Opens a screen by intent action alone; used for the service protocol screen.
	 */
	private void startActivity(String action){
		Intent intent = new Intent(action);
		startActivity(intent);
	}

	/**
	 * Same rule as the login screen: an optional "+86", then 11 digits starting with 1 and one of
	 * 3, 4, 5, 7 or 8. For example, "12812345678" fails on its second digit.
	 */
	private boolean isMobile(String mobile) {
		if(StringUtil.isNullOrEmpty(mobile)){
			return false;
		}else{ 
			if(mobile.startsWith("+86")){
				mobile = mobile.substring(3);
			}
			Pattern p = Pattern.compile("^[1][34578][0-9]{9}$"); 
			Matcher m = p.matcher(mobile);
			return m.matches();
		}
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	}
}
