/*
 * Static pass-throughs to android.util.Log at each level, with the same tag and message. The
 * three-argument e also passes the throwable, so its stack trace is logged.
 */
package cn.sydatro.tortoise.utils.log;

import android.util.Log;

/**
 * 日志工具，封装 android.util.Log。It must not log through FileUtil, which logs through this class.
 */
public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
