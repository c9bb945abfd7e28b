package com.prilevik.mondaycheck.mondaycheck.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppManager {
    /**
     * The versionName of the manifest, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
