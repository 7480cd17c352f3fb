/*
 * Converts dp to whole pixels with the context's display density.
 */
package cn.sydatro.tortoise.utils;

import android.content.Context;

/**
 * 屏幕密度工具类
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dp) {
        // For example, 3 dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
