/*
 * Returns the JVM default Locale as text via toString (for example en_US); the Context argument is
 * not read.
 */
package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Util;

import android.content.Context;

import java.util.Locale;

/**
 * @desc 系统工具
 */
public final class SystemUtil {

    // 获取当前系统的语言环境
    public static String getCurrentLocale(Context context) {
        return Locale.getDefault().toString();
    }
}
