package cn.sydatro.tortoise;

import android.app.Application;
import android.content.Context;

/**
 * Application class. Holds the application context and the logged-in user id for the whole
 * process.
 */
public class BaseApplication extends Application {

    private static Context sContext;

    /** 当前登录用户id，null 表示游客 */
    private static volatile String sUserId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity runs, because the DB helper singletons use it on first access.
        sContext = getApplicationContext();
    }

    /**
     * Application context, so holding it in a static does not keep an activity alive. It is null
     * until onCreate runs.
     */
    public static Context getContext() {
        return sContext;
    }

    public static String getCurrentUserId() {
        return sUserId;
    }

    /**
     * Can be called from any thread; the field is volatile, so readers on other threads see the
     * new id at once.
     */
    public static void setUserId(String userId) {
        sUserId = userId;
    }
}
