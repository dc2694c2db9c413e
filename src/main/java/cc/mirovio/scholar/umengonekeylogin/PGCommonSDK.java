/*
 * Configures the Umeng SDK from the app's manifest meta-data, which holds an app key plus QQ and
 * WeChat share IDs and keys. preInit and init each read the meta-data themselves, so neither needs
 * the other to have run first. preInit passes only the key to UMConfigure.preInit. init turns on
 * SDK logging, calls UMConfigure.init for a phone device and then registers the QQ and WeChat
 * platforms with one FileProvider authority. initCocos sets the wrapper type through reflection
 * and touches none of the static fields.
 */
package cc.mirovio.scholar.umengonekeylogin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds values read from the app's meta-data. Both preInit and init reload them, so the fields
 * keep whatever the most recent call read.
 */
public class PGCommonSDK {
    private static String UMENG_KEY;
    /**
     * Read with Bundle.getInt, which yields 0 when the entry is missing or is not stored as an
     * integer.
     */
    private static int QQ_ID;
    private static String QQ_KEY;
    private static String WEIXIN_ID;
    private static String WEIXIN_KEY;

    /**
     * 友盟统计组件预初始化接口。
     * <p />
     * 从应用的meta-data中读取友盟AppKey及分享配置，然后调用UMConfigure.preInit进行预初始化。
     * @param context 当前宿主进程的ApplicationContext上下文对象
     */
    public static void preInit(Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            UMENG_KEY = bundle.getString("UMENG_APPKEY");
            QQ_ID = bundle.getInt("QQShareId");
            QQ_KEY = bundle.getString("QQShareKey");
            WEIXIN_ID = bundle.getString("WeixinShareId");
            WEIXIN_KEY = bundle.getString("WeixinShareKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, the fields keep what an earlier call read (null and 0
        // before any call succeeds), and preInit still runs with that key.
        UMConfigure.preInit(context,UMENG_KEY,null);
    }

    /**
     * 初始化common库
     * @param context 上下文
     * <p/>
     * UMConfigure.init参数说明：
     * 参数一：上下文
     * 参数二：应用申请的Appkey
     * 参数三：渠道名称，可选
     * 参数四：设备类型，UMConfigure.DEVICE_TYPE_PHONE表示手机
     * 参数五：Push推送业务的secret，未使用时传空
     * <p/>
     * 初始化后配置QQ、微信分享平台及其FileProvider。
     */
    public static void init(Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            UMENG_KEY = bundle.getString("UMENG_APPKEY");
            QQ_ID = bundle.getInt("QQShareId");
            QQ_KEY = bundle.getString("QQShareKey");
            WEIXIN_ID = bundle.getString("WeixinShareId");
            WEIXIN_KEY = bundle.getString("WeixinShareKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(context, UMENG_KEY, null, UMConfigure.DEVICE_TYPE_PHONE, "");
        // The int ID becomes its decimal text, so 101234 becomes "101234", and a missing entry
        // gives "0".
        PlatformConfig.setQQZone(QQ_ID+"", QQ_KEY);
        PlatformConfig.setWeixin(WEIXIN_ID,WEIXIN_KEY);
        PlatformConfig.setWXFileProvider("cc.mirovio.scholar.fileprovider");
        PlatformConfig.setQQFileProvider("cc.mirovio.scholar.fileprovider");
    }

    /**
     * 通过反射调用UMConfigure.setWraperType设置跨平台封装类型
     * @param type 封装类型
     * @param version 封装版本
     */
    public static void initCocos(String type,String version){
        try {
            Class<?> clazz = Class.forName("com.umeng.commonsdk.UMConfigure");
            Method method = clazz.getDeclaredMethod("setWraperType", String.class,String.class);
            // setAccessible lets the lookup reach the method even if it is not public. invoke gets
            // a null receiver, which works only for a static method. Each of the four failures
            // below is only printed, so the call ends quietly.
            method.setAccessible(true);
            method.invoke(null,type,version);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
