/*
 * Stand-in for UMeng's share SDK configuration (com.umeng.socialize.PlatformConfig), which no
 * registry serves: a plain share and sign-in service stand-in that keeps and logs what it is given.
 */
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {
    public static String qqZoneId;
    public static String qqZoneKey;
    public static String weixinId;
    public static String weixinSecret;
    public static String wxFileProvider;
    public static String qqFileProvider;

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
        Log.i("PlatformConfig", "QQ " + id);
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
        Log.i("PlatformConfig", "WeChat " + id);
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
        Log.i("PlatformConfig", "WeChat file provider " + authority);
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
        Log.i("PlatformConfig", "QQ file provider " + authority);
    }
}
