/*
 * Package-manager queries: whether a given package, or one fixed companion package, is installed,
 * and an integer read from the host app's manifest meta-data. Lookup failures are printed and
 * turned into false or -1 instead of being thrown.
 */
package com.zalnolio.framework.graphic.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class PackageUtil {

    public static boolean isCloudCcInstalled(Context context) {
        return isApkInstalled(context, "com.zalnolio.cloudcc.service");
    }

    /**
     * A null context, or a null or empty name, returns false without any lookup; otherwise the
     * result is true only when getApplicationInfo finds the package, because NameNotFoundException
     * is caught.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        if (context == null || packageName == null || "".equals(packageName)) {
            Log.d("devuser", "checkApkExist false");
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns -1 when context is null, the lookup throws, or there is no meta-data bundle; if the
     * bundle lacks COMPANY_ID, Bundle.getInt yields 0.
     */
    public static int getCompanyId(Context context) {
        int appId = -1;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    appId = appInfo.metaData.getInt("COMPANY_ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return appId;
    }

}
