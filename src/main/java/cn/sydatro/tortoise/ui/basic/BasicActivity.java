/*
 * Base activity that tracks every live instance in one static stack, hides the soft keyboard and
 * reports analytics on pause and resume, and fills LaunchActivity's logic builder and system setup
 * hooks. onCreate pushes onto mActivityStack and onDestroy removes from it; quit uses that stack
 * to finish each tracked activity on logout. onResume records the resumed activity in static
 * fields for subclasses to read. Helpers cover keyboard control, screen height and asset images.
 */
package cn.sydatro.tortoise.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.frameworkbase.database.GlobalEntryDbHelper;
import cn.sydatro.tortoise.frameworkbase.database.MutiEntryDbHelper;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogicBuilder;
import cn.sydatro.tortoise.frameworkbase.ui.LaunchActivity;
import cn.sydatro.tortoise.logic.LogicBuilder;
import cn.sydatro.tortoise.utils.FilePathUtils;
import cn.sydatro.tortoise.utils.log.Logger;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Stack;

/**
 * 基类，实现一些比较共性的功能。<br />
 */
public abstract class BasicActivity extends LaunchActivity {
    private static final String TAG = "BasicActivity";


    /**
     * Last activity that resumed while isPrivateHandler() returned false; createLogicBuilder also
     * sets it.
     */
    protected static BasicActivity sCurrentActivtiy;

    /**
     * Set only by subclasses whose isShowOnlineStatus returns true.
     */
    protected static BasicActivity sShowStatusActivtiy;

    /**
     * Shared by all subclasses; quit replaces it with a fresh stack.
     */
    protected static Stack<Activity> mActivityStack = new Stack<Activity>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityStack.add(this);
    }

    @Override
    protected void onPause() {

        Logger.i(TAG, "BasictActivity " + this + " onPause");
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window, and only when some view has
        // focus and is attached to a window.
        if (imm != null && imm.isActive() && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        Logger.i(TAG, "BasictActivity " + this + " onResume");
        if(!isPrivateHandler()){
            sCurrentActivtiy = this;
        }

        if (isShowOnlineStatus()) {
            sShowStatusActivtiy = this;
        }

        super.onResume();

        Logger.i("showCheckEtisalatAPN", getClass().getSimpleName() + ":onResume");
        // refreshStatus runs after super.onResume on each resume; here it is empty, for subclasses
        // to override.
        refreshStatus();
        MobclickAgent.onResume(this);
	}

    @Override
    protected BaseLogicBuilder createLogicBuilder(Context context) {
        // Returns the shared LogicBuilder for this context and also marks this activity as the
        // current one.
        BaseLogicBuilder builder = LogicBuilder.getInstance(context);
        sCurrentActivtiy = this;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        return builder;
    }

    protected boolean needLogin() {
        return true;
    }

    private void handleLoginMessage(Message msg) {
        int messageType = msg.what;
        Logger.i(TAG, "handleLoginMessage, messageType:" + messageType);
    }

    protected boolean isShowOnlineStatus() {
        return false;
    }

    protected void refreshStatus() {
    }

    @Override
    protected void initSystem(Context context) {
        // Points the file path helpers at this context and opens the global database.
        FilePathUtils.setContext(context);
        GlobalEntryDbHelper.getInstance().open();
    }

    protected final int getScreenHeight(){
        // Full display height minus the status bar: a 1920-pixel display with a 75-pixel status
        // bar gives 1845. When the status bar lookup fails, the result is the whole display
        // height.
        int top = getStatusBarHeight();
        int height = getWindowManager().getDefaultDisplay().getHeight() - top;
        return height;
    }

    private int getStatusBarHeight(){
        // Reads the platform's internal status_bar_height dimension id by reflection and converts
        // it to pixels; any failure is logged and 0 is returned.
        int sbar = 0;
        try{
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        }catch(Exception e){
            Logger.e(TAG, "get status bar height fail "+e.toString());
            e.printStackTrace();
        }
        return sbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the push in onCreate.
        mActivityStack.remove(this);
    }

    /**
     * 结束栈中所有的Activity
     *
     * @param stack
     */
    protected void clearActivityStack(Stack<Activity> stack) {
        // Finishes each activity in the stack without removing it; each activity removes itself in
        // its own onDestroy.
        for (int i = 0; i < stack.size(); i++) {
            stack.get(i).finish();
        }
    }

    /**
     * 结束列表中选中项的Activity
     *
     * @param stack 参数从第二个开始，最后一个不要
     */
    protected void clearSomeActivityStack(Stack<Activity> stack) {
        // Skips the first and last entries: with four entries only indices 1 and 2 finish, and
        // with two or fewer nothing finishes.
        for (int i = 1; i < stack.size() - 1; i++) {
            stack.get(i).finish();
        }
    }

    protected Context getContext() {
        Activity context = this;
        // Climbs getParent to the outermost activity, so an activity embedded in another, as tab
        // content is, returns its top-level host.
        while (context != null && context.getParent() != null) {
            context = context.getParent();
        }
        return context;
    }

    /**
     * 隐藏输入法
     *
     * @param view
     */
    protected void hideInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示输入法
     */
    protected void showInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏输入法
     */
    protected void hideInputWindow(Context context) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when context is an Activity whose focused view is attached to a window.
        if (imm != null && context != null && context instanceof Activity) {
            Activity ac = (Activity)context;
            if (ac.getCurrentFocus() != null && ac.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    protected void handleStateMessage(Message msg) {
        int messageType = msg.what;

        super.handleStateMessage(msg);
    }

    @Override
    protected void initLogics() {
    }


    protected Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            // The file name goes under country_flag with a .png suffix, so "cn" opens
            // country_flag/cn.png. A missing asset is logged and null is returned.
            InputStream is = am.open("country_flag/" + fileName + ".png");
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public void quit(String errorCode) {
        // The old stack is swapped out first, so activities that remove themselves in onDestroy
        // touch the new stack rather than the one clearActivityStack walks. Login starts before
        // the old activities finish.
        Stack<Activity> tmpStack = mActivityStack;
        mActivityStack = new Stack<Activity>();

        Intent intent = new Intent("cn.sydatro.tortoise.LOGIN");
        startActivity(intent);
        clearActivityStack(tmpStack);
        // The user id is cleared both in memory and in the stored preferences; commit writes
        // synchronously.
        BaseApplication.setUserId(null);
        SharedPreferences sp = getSharedPreferences(Constant.SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        sp.edit().remove(Constant.KEY_USER_ID).commit();

        // 关闭muti-entry数据库。
        MutiEntryDbHelper.getInstance().close();
    }

    public void startLoginActivity() {
        // Builds the same login Intent as MainTabActivity: the login action with requestLogin set
        // to true.
        Intent intent = new Intent();
        intent.putExtra("requestLogin", true);
        intent.setAction("cn.sydatro.tortoise.LOGIN");
        startActivity(intent);
    }
}
