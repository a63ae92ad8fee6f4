/*
 * Reads app-level facts from PackageManager: the app label, the version code and name, the package
 * name and values from manifest meta-data, plus a landscape flag read through JallaRenXmlTools.
 * The meta-data getters share one pattern: look up ApplicationInfo with GET_META_DATA, fetch one
 * key and turn the value into a String. They differ in what they return when the key is absent
 * (null from getMetaData, "" from the others) and when the package lookup fails, where each keyed
 * getter returns its own marker string.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class JallaRenAppInfo {
    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // Flags 0 are enough here because only the label is read, not meta-data.
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * @function 获取MateData值
     */
    public static String getMetaData(Context context, String attrName) {
        ApplicationInfo ai;
        // Unlike the keyed getters, both an absent key and a failed lookup give null here.
        String msg = null;
        try {
            // GET_META_DATA is needed; without it ApplicationInfo.metaData is left null. It is null
            // too when the manifest declares no meta-data, and then every key is absent.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object o = ai.metaData == null ? null : ai.metaData.get(attrName);

            if (null == o) {
                msg = null;
            } else {
                // Manifest meta-data keeps typed values, so android:value="123" comes back as an
                // Integer, and String.valueOf turns it into "123".
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            msg = null;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取版本号
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int; appending "" turns 12 into "12". If the lookup fails, the
            // method returns null.
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取BundleId
     */
    public static String getBundleId(Context context) {
        // Needs no PackageManager call, so it cannot reach the NameNotFoundException path the
        // other getters handle.
        return context.getPackageName();
    }


    /**
     * 获取版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The name is whatever the manifest declares, and it is null when no versionName is
            // set.
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    获取渠道号
     */
    public static String getAppChannel(Context context) {
        String pkgName = context.getPackageName();
        String msg = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // An absent key gives "" and a lookup failure gives "default", so this method never
            // returns null.
            Object o = ai.metaData == null ? null : ai.metaData.get("JallaRenSDK_CHANNEL");
            if (null == o) {
                msg = "";
            } else {
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            msg = "default";
            e.printStackTrace();
        }
        return msg;
    }

    /*
        获取appId
         */
    public static String getAppId(Activity cocos2dxActivity) {
        String pkgName = cocos2dxActivity.getPackageName();
        String msg = "";
        try {
            ApplicationInfo ai = cocos2dxActivity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object o = ai.metaData == null ? null : ai.metaData.get("JallaRenSDK_APPID");
            if (null == o) {
                msg = "";
            } else {
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure markers differ per getter ("appid_exception", "appkey_exception",
            // "appsecret_exception"), so the returned value alone shows which lookup failed.
            msg = "appid_exception";
            e.printStackTrace();
        }
        return msg;
    }

    /*
    获取appKey
     */
    public static String getAppKey(Activity cocos2dxActivity) {
        String pkgName = cocos2dxActivity.getPackageName();
        String msg = "";
        try {
            ApplicationInfo ai = cocos2dxActivity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object o = ai.metaData == null ? null : ai.metaData.get("JallaRenSDK_APPKEY");
            if (null == o) {
                msg = "";
            } else {
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            msg = "appkey_exception";
            e.printStackTrace();
        }
        return msg;
    }

    /*
    获取appSecret
     */
    public static String getAppSecret(Activity cocos2dxActivity) {
        String pkgName = cocos2dxActivity.getPackageName();
        String msg = "";
        try {
            ApplicationInfo ai = cocos2dxActivity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object o = ai.metaData == null ? null : ai.metaData.get("JallaRenSDK_APPSECRET");
            if (null == o) {
                msg = "";
            } else {
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            msg = "appsecret_exception";
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取serverUrl
     */
    public static String getServerUrl(Activity cocos2dxActivity) {
        String pkgName = cocos2dxActivity.getPackageName();
        String msg = "";
        try {
            ApplicationInfo ai = cocos2dxActivity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object o = ai.metaData == null ? null : ai.metaData.get("JallaRenSDK_SERVER_URL");
            if (null == o) {
                msg = "";
            } else {
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getServerUrl and getUsercenterUrl both return "url_exception" on failure, so that
            // marker does not tell the two apart.
            msg = "url_exception";
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * 是否是横屏
     */
    public static boolean isLandscape(Context context) {
        // Reads JuHe_Landscape from juhe_config.xml, not from the manifest meta-data the other
        // getters use.
        String str = JallaRenXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Landscape");
        // The comparison is exact and case-sensitive: only "true" gives true, while "TRUE" or "1"
        // give false.
        boolean ori = str.equals("true");
        Log.d("kxd", "isLandscape = " + ori);
        return ori;
    }

    // 会员中心地址
    public static String getUsercenterUrl(Activity cocos2dxActivity) {
        String pkgName = cocos2dxActivity.getPackageName();
        String msg = "";
        try {
            ApplicationInfo ai = cocos2dxActivity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object o = ai.metaData == null ? null : ai.metaData.get("JallaRenSDK_USERCENTER_URL");
            if (null == o) {
                msg = "";
            } else {
                msg = String.valueOf(o);
            }
        } catch (PackageManager.NameNotFoundException e) {
            msg = "url_exception";
            e.printStackTrace();
        }
        return msg;
    }
}
