/*
 * Lets the signed-in user change their password and then forces a fresh login. A tap on the button
 * checks the typed old password against the one stored with the last-login account. If the input
 * is valid, the activity sends the change request through the login logic and waits for the result
 * in handleStateMessage. On success a dialog offers to log out. Either logout outcome clears the
 * account's autologin and rememberpass flags and quits, so the steps run change, dialog, logout,
 * cleanup.
 */
package cn.sydatro.tortoise.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.db.AccountDbHelper;
import cn.sydatro.tortoise.common.model.AccountModel;
import cn.sydatro.tortoise.logic.login.ILoginLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

/**
 * <p>
 * Description:修改密码activity
 * </p>
 */
public class ChangePasswordActivity extends BasicActivity implements
        View.OnClickListener {

    /**
     * Shown while a change or logout request is pending; every message reaching handleStateMessage
     * dismisses it.
     */
    private ProgressDialog progressDialog = null;

    /** 标题信息 **/
    private TextView mTitleTextView;
    /** 顶部返回按钮 **/
    private LinearLayout backBtn;
    /** 旧密码输入框 **/
    private EditText mOldPwd;
    /** 新密码输入框 **/
    private EditText mNewPwd;
    /** 修改密码按钮 **/
    private Button changePwdBtn;
    /**
     * 登录BP
     **/
    private ILoginLogic mLoginLogic;

    @Override
    protected void initLogics() {
        // The login logic must be set here before any click, because onClick and the dialog both
        // call it.
        mLoginLogic = (ILoginLogic) this.getLogicByInterfaceClass(ILoginLogic.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        initView();

    }

    /**
     * 初始化 控件
     */
    private void initView() {

        mTitleTextView = (TextView) findViewById(R.id.title_textView);
        mTitleTextView.setText(R.string.change_password_title);

        backBtn = (LinearLayout) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        mOldPwd = (EditText) findViewById(R.id.et_oldpassword);
        mNewPwd = (EditText) findViewById(R.id.et_newpassword);

        changePwdBtn = (Button) findViewById(R.id.btn_changepwd);

        changePwdBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_changepwd:
                Logger.i("tortoise_dev", "btn_changepwd");
                // With no saved account both values stay empty, so the non-empty check below
                // rejects every old password the user types.
                String savedOldPwd = "";
                String savedAccount = "";
                AccountModel accountModel = mLoginLogic.getLastLoginAccountModel();
                if (null != accountModel){
                    savedAccount = accountModel.getAccount();
                    savedOldPwd = accountModel.getPassWord();

                }
                String oldPwd = mOldPwd.getText().toString();
                String newPwd = mNewPwd.getText().toString();

                // The old password is checked locally against the stored one, so a mismatch never
                // reaches the server. For example, with "abc" stored, typing "abd" shows the toast
                // and stops here.
                if (StringUtil.isNullOrEmpty(oldPwd) || !oldPwd.equals(savedOldPwd)) {
                    Toast.makeText(this, "请输入正确的旧密码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (StringUtil.isNullOrEmpty(newPwd)) {
                        Toast.makeText(this, "新的密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (newPwd.equals(oldPwd)) {
                        mNewPwd.setText("");
                        Toast.makeText(this, "新的密码不能和旧密码一样，请重新输入新的密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The keyboard is hidden before the progress dialog so it does not stay over the
                // dialog.
                hideSoftInputFromWindow();
                showProgressDialog();
                // The account comes from the stored model, not from user input; the outcome
                // arrives later as LOGIN_MODIFY_PWD_SUCCESS or LOGIN_MODIFY_PWD_FAIL.
                mLoginLogic.modifyPassWd(savedAccount, oldPwd, newPwd);
                break;

            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 弹出框提示用户重新登录
     */
    private void showReLoginTipDialog() {
        // The positive button only closes the dialog and leaves the session open; the negative
        // button starts the logout.
        Dialog mDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您设置的新密码已生效，为确保您的数据安全，请重新登录")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();

                        // The progress dialog is shown again because logout is another
                        // asynchronous request answered through handleStateMessage.
                        ChangePasswordActivity.this.showProgressDialog();
                        mLoginLogic.logout(BaseApplication.getCurrentUserId(), true);

                    }
                }).create();

        mDialog.show();
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // The dialog is dismissed first for any message, so both the change result and the logout
        // result close it.
        dismissProgressDialog();
        switch (msg.what) {

            case LoginMessageType.LOGIN_MODIFY_PWD_FAIL:
                Toast.makeText(this, "修改密码失败，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case LoginMessageType.LOGIN_MODIFY_PWD_SUCCESS:
                showReLoginTipDialog();
                break;
            // The success and error cases below run the same cleanup, so a failed logout still
            // clears the saved login flags for the current user and quits.
            case LoginMessageType.MODIFY_LOGOUT_AAS_SUCCESS:
                // 清除自动登录和记住密码
                ContentValues cv = new ContentValues();
                cv.put("autologin", 0);
                cv.put("rememberpass", 0);
                AccountDbHelper.getInstance().updateAccountInfo(BaseApplication.getCurrentUserId(), cv);
                quit(null);
                break;
            case LoginMessageType.MODIFY_LOGOUT_AAS_ERROR:
                ContentValues cv1 = new ContentValues();
                cv1.put("autologin", 0);
                cv1.put("rememberpass", 0);
                AccountDbHelper.getInstance().updateAccountInfo(BaseApplication.getCurrentUserId(), cv1);

                quit(null);
                break;
            default:
                break;
        }
        // The base handler still sees every message after the local handling.
        super.handleStateMessage(msg);
    }

}
