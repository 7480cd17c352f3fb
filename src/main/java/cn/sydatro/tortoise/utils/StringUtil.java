package cn.sydatro.tortoise.utils;

/**
 * 字符串工具类
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isNullOrEmpty(String s) {
        // A string of only spaces is not empty.
        return s == null || s.length() == 0;
    }

    /**
     * Null-safe equality; two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        // Case-sensitive.
        return a == null ? b == null : a.equals(b);
    }
}
