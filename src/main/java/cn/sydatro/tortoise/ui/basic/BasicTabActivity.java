package cn.sydatro.tortoise.ui.basic;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sydatro.tortoise.frameworkbase.database.GlobalEntryDbHelper;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogicBuilder;
import cn.sydatro.tortoise.logic.LogicBuilder;
import cn.sydatro.tortoise.utils.FilePathUtils;

/**
 * TabActivity 基类。Same logic plumbing as LaunchActivity, which it cannot extend.
 */
public abstract class BasicTabActivity extends TabActivity {

    private BaseLogicBuilder mLogicBuilder;

    /**
     * Bound to the main looper, so logics can send from worker threads and handleStateMessage
     * still runs on the main thread.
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
        Context context = getApplicationContext();
        // This may be the first screen after a process restore; do BasicActivity.initSystem's
        // steps if no screen has done them yet.
        if (!GlobalEntryDbHelper.getInstance().isDbInit()) {
            FilePathUtils.setContext(context);
            GlobalEntryDbHelper.getInstance().open();
        }
        // The builder is shared across screens; this screen only adds its handler to the logics it
        // already holds.
        mLogicBuilder = LogicBuilder.getInstance(context);
        // Registered before initLogics, so replies to requests made there reach this screen.
        mLogicBuilder.addHandlerToAllLogics(mHandler);
        initLogics();
    }

    @Override
    protected void onDestroy() {
        // Must pair with the add in onCreate, or logics keep posting to a finished screen.
        mLogicBuilder.removeHandlerFromAllLogics(mHandler);
        super.onDestroy();
    }

    protected void initLogics() {
    }

    /**
     * Returns the shared logic registered for that interface; the caller casts it.
     */
    protected Object getLogicByInterfaceClass(Class<?> interfaceClass) {
        return mLogicBuilder.getLogicByInterfaceClass(interfaceClass);
    }

    /**
     * Handles messages from the logics, on the main thread.
     */
    protected void handleStateMessage(Message msg) {
    }
}
