/*
 * Serializable record of one saved login account: the account name, password and timestamp, two
 * int flags for auto-login and remember-password, and the user id, mobile and email bound to the
 * account. Its fields match the columns of the accountinfo table that GlobalEntryDbHelper and
 * MutiEntryDbHelper create. The constants below name the 0 and 1 values used for the two flags.
 */
package cn.sydatro.tortoise.common.model;

import java.io.Serializable;

public class AccountModel implements Serializable
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    //自动登录状态
    public static final int AUTOLOGIN_N = 0;
    public static final int AUTOLOGIN_Y = 1;
    //记住密码状态
    public static final int REMEMBERPASS_N = 0;
    public static final int REMEMBERPASS_Y = 1;
    
    private String account;
    private String passWord;
    private String timestamp;
    private int autoLogin;
    private int rememberPass;
    private String userId;
    private String bindMobile;
    private String bindEmail;
    
    public AccountModel()
    {
        
    }

    /**
     * The argument order puts timestamp before autoLogin, while the accountinfo table lists
     * autologin before timestamp, so take care when mapping by position. No argument is checked: a
     * flag outside 0/1 or a null string is stored exactly as given.
     */
    public AccountModel(String account, String passWord, String timestamp,
            int autoLogin, int rememberPass, String userId, String bindMobile,
            String bindEmail)
    {
        this.account  = account;
        this.passWord = passWord;
        this.timestamp = timestamp;
        this.autoLogin = autoLogin;
        this.rememberPass = rememberPass;
        this.userId = userId;
        this.bindMobile= bindMobile;
        this.bindEmail = bindEmail;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getPassWord()
    {
        return passWord;
    }

    public void setPassWord(String passWord)
    {
        this.passWord = passWord;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getAutoLogin()
    {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin)
    {
        this.autoLogin = autoLogin;
    }

    public int getRememberPass()
    {
        return rememberPass;
    }

    public void setRememberPass(int rememberPass)
    {
        this.rememberPass = rememberPass;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getBindMobile()
    {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile)
    {
        this.bindMobile = bindMobile;
    }

    public String getBindEmail()
    {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail)
    {
        this.bindEmail = bindEmail;
    }

    /**
     * Static accessor that returns the serialization version, which is 1. If that constant
     * changes, instances serialized under the old value can no longer be deserialized.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }
    
    
    
}
