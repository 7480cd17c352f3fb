package cn.sydatro.tortoise.frameworkbase.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.sydatro.tortoise.frameworkbase.logic.BaseLogicBuilder;

/**
 * Activity 基类。Builds the logics, attaches this screen's handler to all of them and hands every
 * message to handleStateMessage on the main thread.
 */
public abstract class LaunchActivity extends Activity {

    /** initSystem runs once per process, before the first logic builder. */
    private static boolean sSystemInited;

    private BaseLogicBuilder mLogicBuilder;

    private ProgressDialog mProgressDialog;

    /**
     * Bound to the main looper, so messages posted from worker threads are handled on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleStateMessage(msg);
        }
    };

    /**
     * initLogics runs here, so subclasses can use their logics right after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A class lock, because the flag is static and shared by every activity instance.
        synchronized (LaunchActivity.class) {
            if (!sSystemInited) {
                initSystem(getApplicationContext());
                // Set only after initSystem returns, so if it throws, the flag stays false and the
                // next activity tries again.
                sSystemInited = true;
            }
        }
        // Each onCreate builds a new builder; whether logics are shared between screens depends on
        // createLogicBuilder.
        mLogicBuilder = createLogicBuilder(getApplicationContext());
        // A private-handler screen gets no logic broadcasts but can still post to itself through
        // sendMessage.
        if (!isPrivateHandler()) {
            mLogicBuilder.addHandlerToAllLogics(mHandler);
        }
        // Runs after the handler is attached, so replies to requests that initLogics starts reach
        // this screen.
        initLogics();
    }

    @Override
    protected void onDestroy() {
        // Also called for private-handler screens; removing a handler that was never added does
        // nothing.
        mLogicBuilder.removeHandlerFromAllLogics(mHandler);
        // Dismissed before super.onDestroy, so the dialog's window does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    protected abstract BaseLogicBuilder createLogicBuilder(Context context);

    /**
     * One-time system setup, such as opening databases.
     */
    protected void initSystem(Context context) {
    }

    /**
     * Looks up the logics this screen uses; may be called more than once.
     */
    protected abstract void initLogics();

    /**
     * Handles messages from the logics and from sendMessage, on the main thread.
     */
    protected void handleStateMessage(Message msg) {
    }

    /**
     * @return true to keep this screen's handler out of the logics' broadcasts
     */
    protected boolean isPrivateHandler() {
        return false;
    }

    protected Object getLogicByInterfaceClass(Class<?> interfaceClass) {
        // Usable only after onCreate has built the builder.
        return mLogicBuilder.getLogicByInterfaceClass(interfaceClass);
    }

    /**
     * Posts to this activity's own handler only; safe from any thread.
     */
    protected final boolean sendMessage(Message msg) {
        return mHandler.sendMessage(msg);
    }

    protected final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mHandler.sendMessageDelayed(msg, delayMillis);
    }

    protected void showProgressDialog() {
        // One dialog per activity, created on first use and reused after that.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 隐藏当前焦点 View 的输入法
     */
    protected void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no input method service or no focused view there is nothing to hide, so it returns
        // without doing anything.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
