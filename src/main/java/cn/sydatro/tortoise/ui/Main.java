/*
 * A launch screen that tries an automatic login from the last saved account, then starts the main
 * tab screen and finishes at once, so it never stays in the back stack. initLogics supplies the
 * login logic that login() reads.
 */
package cn.sydatro.tortoise.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.model.AccountModel;
import cn.sydatro.tortoise.logic.login.ILoginLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

import java.io.File;

/**
 * 
 * <b>类功能描述</b> :启动应用,启动页面
 * 
 */
public class Main extends BasicActivity {
    public static final String TAG = "Main";

    private static final long ONE_MONTH = 30 * 24 * 3600;

    private static final int ONE_SECOND = 1000;

    private ILoginLogic mLoginLogic;

    private LinearLayout mMainLay;

    private File mErrorPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mMainLay = (LinearLayout)findViewById(R.id.main_lay);
        // login() starts the next screen before finish() closes this one.
        login();
        finish();
    }

    @Override
    protected void initLogics() {
        // login() dereferences mLoginLogic, so this must have run before onCreate calls login().
        mLoginLogic = (ILoginLogic)getLogicByInterfaceClass(ILoginLogic.class);
    }

    @Override
    protected void onDestroy() {
        if (mMainLay != null) {
            // The background drawable is dropped so it is not held past this activity.
            mMainLay.setBackgroundDrawable(null);
        }
        super.onDestroy();
    }

    /**
     * 自动登陆
     */
    private void login() {
        AccountModel mAccountModel = mLoginLogic.getLastLoginAccountModel();
        if (mAccountModel != null) {
            // Auto-login only happens when an account was saved, its autoLogin flag is 1 and a
            // password is stored; otherwise the main screen opens without a login.
            if (1 == mAccountModel.getAutoLogin()) {
                if (mAccountModel.getPassWord() != null) {
                    mLoginLogic.login(mAccountModel.getAccount(), mAccountModel.getPassWord());
                    if (mAccountModel.getUserId() != null) {
                        BaseApplication.setUserId(mAccountModel.getUserId());
                        
                    }
                    SharedPreferences sp = getSharedPreferences(Constant.SHARED_PREF_NAME,
                            MODE_PRIVATE);
                    // Stores whatever id BaseApplication currently holds, which is the account's
                    // id when one was set just above.
                    sp.edit().putString(Constant.KEY_USER_ID, BaseApplication.getCurrentUserId()).commit();

                }
            }
        }
        // Opens the main tab screen through an implicit intent action, whether or not auto-login
        // ran.
        Intent intent = new Intent("cn.sydatro.tortoise.MAINTAB");
        
        startActivity(intent);
        
    }

    @Override
    protected void handleStateMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            default:
                break;
        }
    }

}
