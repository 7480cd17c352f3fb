/*
 * Runs the sign-in screen. It checks the account and password on the device, then hands them to
 * the login logic on a worker thread. Results come back as messages to handleStateMessage. A reply
 * with return code 0 schedules a delayed message carrying the profile, which is saved to the local
 * profile database. The screen then either opens the main tab screen or, when opened with the
 * "requestLogin" extra, sends a refresh message through the login logic. Failures dismiss the
 * progress dialog and show a toast chosen by return code.
 */
package cn.sydatro.tortoise.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.ProfileInfoDbHelper;
import cn.sydatro.tortoise.common.model.LoginBean;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.login.ILoginLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.ui.profile.ChangePasswordActivity;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BasicActivity implements
		View.OnClickListener {
	private static final String TAG = "LoginActivity";

	
	/**
	 * Shown and wired up only when requestLogin is set; otherwise it keeps the visibility given in
	 * the layout.
	 */
	private LinearLayout mBackBtn;

	// login account
	private EditText mAccountEdt;

	// login password
	private EditText mPasswdEdt;

	// login
	private Button mLoginBtn;

	private Button mRegistBtn;
	private TextView mForgetPassword;

	private ILoginLogic mLoginLogic;

	private ProgressDialog progressDialog = null;

	/**
	 * Account of the login in flight. The worker thread in login sets it, and LOGIN_AAS_SUCCESS
	 * reads it to fill in the profile's account.
	 */
	private String mAccount = "";

	/**
	 * Set from the "requestLogin" extra. After success it selects sending LOGIN_SUCCESS_REFRESH
	 * over opening the main tab screen, and it is passed on to registration.
	 */
	private boolean mRequestLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initLogics();
		initView();
	}

	@Override
	protected void initLogics() {
		// Must run before initView and before any click, because onClick and handleStateMessage
		// both use mLoginLogic.
		mLoginLogic = (ILoginLogic) getLogicByInterfaceClass(ILoginLogic.class);
	}

	/**
	 * Private code for the delayed success step. It shares handleStateMessage's switch with the
	 * LoginMessageType codes, so it must not equal any of them.
	 */
	private static final int DEALY_TO_MAINTAB = 1;

	private void initView() {
		if (getIntent() != null) {
			mRequestLogin = getIntent().getBooleanExtra("requestLogin", false);
		}
		mBackBtn = (LinearLayout) findViewById(R.id.back);
		if (mRequestLogin) {
			mBackBtn.setVisibility(View.VISIBLE);
			mBackBtn.setOnClickListener(this);
		}
		TextView title = (TextView) findViewById(R.id.title_textView);
		title.setText(R.string.login_title);

		mAccountEdt = (EditText) findViewById(R.id.txt_account);
		mPasswdEdt = (EditText) findViewById(R.id.txt_password);

		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mRegistBtn = (Button) findViewById(R.id.btn_register);
		mLoginBtn.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
		mForgetPassword = (TextView) findViewById(R.id.tv_forgetPassword);
		mForgetPassword.setOnClickListener(this);
	}

	/**
	 * Accepts an optional "+86" prefix, then requires 11 digits starting with 1 and a second digit
	 * of 3, 4, 5, 7 or 8, e.g. "+8613812345678" passes.
	 */
	private boolean isMobile(String mobile) {
		if (StringUtil.isNullOrEmpty(mobile)) {
			return false;
		} else {
			if (mobile.startsWith("+86")) {
				mobile = mobile.substring(3);
			}
			Pattern p = Pattern
					.compile("^[1][34578][0-9]{9}$");
			Matcher m = p.matcher(mobile);
			return m.matches();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: {
			// Checks run in order: empty account, account format, empty password. The first
			// failure shows its toast and breaks out of the switch, so no request is sent.
			String account = mAccountEdt.getText().toString();
			String passwd = mPasswdEdt.getText().toString();
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(getApplicationContext(), "请输入账号",
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (!isMobile(account)) {
				Toast.makeText(getApplicationContext(), "请输入正确账号",
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (TextUtils.isEmpty(passwd)) {
				Toast.makeText(getApplicationContext(), "请输入密码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The progress dialog stays up until one of the result messages in handleStateMessage
			// dismisses it.
			hideSoftInputFromWindow();
			showProgressDialog();
			login(account, passwd);
		}
			break;
		case R.id.btn_register:
			// This screen is finished before registration opens; RegisterActivity reopens the
			// login screen itself when backed out of.
			finish();
			startRegisterActivity();
			break;
		case R.id.tv_forgetPassword:
			startResetPasswordActivity();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	private void login(final String account, final String passwd) {
		// The login call runs off the UI thread. Its outcome arrives later as a message to
		// handleStateMessage, not as a return value.
		new Thread() {
			public void run() {
				mAccount = account;
				mLoginLogic.login(account, passwd);
			};
		}.start();
	}

	private void startMainTABActivity() {
		Intent intent = new Intent();
		intent.setAction("cn.sydatro.tortoise.MAINTAB");
		startActivity(intent);
	}

	private void startRegisterActivity() {
		Intent intent = new Intent();
		intent.putExtra("requestLogin", mRequestLogin);
		intent.setAction("cn.sydatro.tortoise.REGISTER");
		startActivity(intent);
	}

	private void startResetPasswordActivity() {
		Intent intent = new Intent(this,ChangePasswordActivity.class);
		startActivity(intent);
	}
	

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		// Runs 500 ms after a success reply. It saves the profile locally before navigating or
		// sending the refresh, and finishes in both branches.
		case DEALY_TO_MAINTAB: {
			Logger.d(TAG, "handleStateMessage DEALY_TO_MAINTAB ");
			ProfileInfoModel obj = (ProfileInfoModel)msg.obj;
			// end login progress
			InsertProfile(obj);
			dismissProgressDialog();
			if(!mRequestLogin){
				startMainTABActivity();
			}else {
				Logger.d(TAG, "sendMessage LOGIN_SUCCESS_REFRESH ");
				// login success refresh
				mLoginLogic.sendLoginMessage(LoginMessageType.LOGIN_SUCCESS_REFRESH,
						null);
			}
			finish();
		}
			break;
		// login success
		case LoginMessageType.LOGIN_AAS_SUCCESS: {
			// Ret's object is cast to LoginBean. A null ResultBean is reported as a data error and
			// ends the progress without navigating.
			Ret<Object> ret = (Ret<Object>) msg.obj;
			ret.getResult();
			LoginBean login = (LoginBean) ret.getObj();
			ResultBean result = login.getResult();
			if(result == null){
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
				break;
			}
			int retC = result.getRetCode();
			// Only return code 0 counts as success. There, the profile gets the account typed by
			// the user and is handed on through a DEALY_TO_MAINTAB message posted 500 ms later.
			// Any other code, for example 404001, goes to showToast.
			if(retC == 0){
			
				ProfileInfoModel obj = login.getProfile();
				obj.setAccount(mAccount);
				Logger.d(TAG, "handleStateMessage LOGIN_AAS_SUCCESS ");
				Message m = new Message();
				m.what = DEALY_TO_MAINTAB;
				m.obj = obj;
				sendMessageDelayed(m, 500);
			}else{
				dismissProgressDialog();
				showToast(retC);
				
			}
		}
			break;
		// login error
		case LoginMessageType.LOGIN_AAS_ERROR: {
			dismissProgressDialog();
			Ret<Object> ret = (Ret<Object>) msg.obj;
			LoginBean login = (LoginBean) ret.getObj();
			if (login == null) {
				Toast.makeText(getApplicationContext(), "登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			ResultBean result = login.getResult();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			}

			int retC = result.getRetCode();
			if (retC == 400006) {
				Toast.makeText(getApplicationContext(), "密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				Toast.makeText(getApplicationContext(), "登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		}
		// Every message, handled above or not, is also passed to the base class.
		super.handleStateMessage(msg);
	}
	
	/**
	 * Updates first and inserts only when updateProfileInfoModel returns false, so an existing
	 * stored profile is overwritten rather than inserted again.
	 */
	public void InsertProfile(ProfileInfoModel obj){
		ProfileInfoDbHelper profileInfoDbHelper = ProfileInfoDbHelper.getInstance();
		boolean result = profileInfoDbHelper.updateProfileInfoModel(obj);
		if(!result){
			profileInfoDbHelper.insertProfileInfoModel(obj);
		}
	}
	/**
	 * Maps a nonzero return code to toast text: 400006 has its own text, and 404001 and 404002
	 * share one.
	 */
	private void showToast(int retCode) {
		String tips = null;
		switch (retCode) {
		case 400006:
			tips = "密码错误";
			break;
		case 404001:
			tips = "账号不存在";
			break;
		case 404002:
			tips = "账号不存在";
			break;
		}
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
