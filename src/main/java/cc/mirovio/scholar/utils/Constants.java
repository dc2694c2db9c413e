/*
 * App-wide values: a WeChat app ID and a scholar folder path fixed when the class loads.
 */
package cc.mirovio.scholar.utils;

import android.os.Environment;

public class Constants {

    //微信AppID
    public static String WX_AppID = "YOUR_WX_APP_ID";

    //保存路径文件夹
    public static String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scholar";

}
