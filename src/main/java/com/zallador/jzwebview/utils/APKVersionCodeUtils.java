/*
 * Reads the installed app's versionCode from the package manager for the app's own package,
 * falling back to 0 when the package cannot be found.
 */
package com.zallador.jzwebview.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {

    /**
     * 当前安装的版本号(versionCode)，读取失败时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
