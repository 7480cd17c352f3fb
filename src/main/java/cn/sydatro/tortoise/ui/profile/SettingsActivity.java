/*
 * Settings screen whose rows open the change-password, about and protocol screens, and whose
 * logout button starts a logout through ILoginLogic behind a progress dialog. handleStateMessage
 * closes the dialog for any message. On logout success or error it turns off auto-login and the
 * remembered password for the current user in the account database and calls quit, then hands the
 * message to the base class.
 */
package cn.sydatro.tortoise.ui.profile;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.db.AccountDbHelper;
import cn.sydatro.tortoise.logic.login.ILoginLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

public class SettingsActivity extends BasicActivity implements View.OnClickListener{
	private TextView mTitleTextView;
	private Button logoutBtn;
	private ProgressDialog progressDialog = null;
	private LinearLayout  backBtn;
	private RelativeLayout mProtocolLayout;
	private RelativeLayout mResetPasswordLayout;
	private RelativeLayout mAboutLayout;
	private ILoginLogic mLoginLogic;
	
	@Override
	protected void initLogics() {
		// Needed by the logout button, which calls logout on this logic.
		mLoginLogic=(ILoginLogic)getLogicByInterfaceClass(ILoginLogic.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initView();
		
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.settings_title);
		
		backBtn = (LinearLayout) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		// The back row is made visible here and finishes the activity when clicked.
		backBtn.setVisibility(View.VISIBLE);
		
		mProtocolLayout = (RelativeLayout) findViewById(R.id.protocol_lay);
		mProtocolLayout.setOnClickListener(this);
			
		mResetPasswordLayout = (RelativeLayout) findViewById(R.id.resetpassword_lay);
		mResetPasswordLayout.setOnClickListener(this);
		
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_lay);
		mAboutLayout.setOnClickListener(this);
	
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.resetpassword_lay:
			{
		        // Opened by explicit class, unlike the about and protocol rows, which go through
		        // an action string.
		        Intent mIntent=new Intent(SettingsActivity.this,ChangePasswordActivity.class);
		        startActivity(mIntent);
			}
			break;
		
		case R.id.about_lay:
			startActivity("cn.sydatro.tortoise.SETTINGSABOUT");
			break;
			
		case R.id.protocol_lay:
			startActivity("cn.sydatro.tortoise.SETTINGSPROTOCOL");
			break;
			
		case R.id.btn_logout:
			{
				showProgressDialog();
				// The dialog stays up until handleStateMessage receives a message, such as
				// LOGOUT_AAS_SUCCESS or LOGOUT_AAS_ERROR.
				mLoginLogic.logout(BaseApplication.getCurrentUserId(),false);
			}
			break;

		case R.id.back:
			finish();
			break;
		
		}

	}
	/**
	 * Builds an implicit intent from the action alone, so a missing matching activity makes
	 * startActivity throw ActivityNotFoundException.
	 */
	private void startActivity(String action) {
		Intent intent = new Intent(action);
		startActivity(intent);

	}
	
    protected void handleStateMessage(Message msg) {
    	// Runs for every message, not only the logout results.
    	dismissProgressDialog();
    	// Whatever the logout result, clear the saved login flags and quit
    	switch(msg.what){
    		case LoginMessageType.LOGOUT_AAS_SUCCESS:
		    	{
					ContentValues cv = new ContentValues();
					// Writes 0 to both columns of the row picked by the current user id, which is
					// read before quit is called.
					cv.put("autologin", 0);
					cv.put("rememberpass", 0);
					AccountDbHelper.getInstance().updateAccountInfo(BaseApplication.getCurrentUserId(),cv);
					quit(null);
		    	}
	    		break;
    		case LoginMessageType.LOGOUT_AAS_ERROR:
    			{
					ContentValues cv = new ContentValues();
					cv.put("autologin", 0);
					cv.put("rememberpass", 0);
					AccountDbHelper.getInstance().updateAccountInfo(BaseApplication.getCurrentUserId(),cv);
					quit(null);
    			}
	    		break;
    	}
                
		// The base handler runs after the local cases, unlike ProfileTabActivity, where it runs
		// first.
		super.handleStateMessage(msg);
	}

}
