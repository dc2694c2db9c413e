/*
 * Shares a local file into a WeChat chat through the WeChat open SDK. sharePDFToWechat checks that
 * WeChat is installed, then chooses how to refer to the file. When both checkVersionValid and
 * checkAndroidNotBelowN hold, getFileUri turns the file into a FileProvider content URI and grants
 * WeChat read access to it. Otherwise the raw path is passed. The request carries the file name as
 * its title and goes to the chat scene. Each method builds its own IWXAPI instance, so no state is
 * shared between calls.
 */
package cc.mirovio.scholar.wx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cc.mirovio.scholar.utils.Constants;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXShareUtils {
    public static void sharePDFToWechat(Context context, String filePath) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.WX_AppID, true);
        
        // 检查微信是否安装
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2. 获取文件对象
        File file = new File(filePath);
        WXFileObject doc = new WXFileObject();
        // checkVersionValid runs first and creates a second IWXAPI; if the file does not exist,
        // getFileUri returns null and filePath ends up null.
        if (checkVersionValid(context) && checkAndroidNotBelowN()) { //7.0以上使用file
            doc.filePath = WXShareUtils.getFileUri(context, file);
        } else { //7.0以下使用path
            doc.filePath = filePath;
        }

        // 3. 构造消息对象
        WXMediaMessage msg = new WXMediaMessage(doc);
        msg.title = file.getName(); // 设置文件标题

        // 4. 构造请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp, so two shares in the same millisecond get the same transaction
        // value.
        req.transaction = String.valueOf(System.currentTimeMillis()); // 事务标识
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 发送到会话（好友）

        // 5. 发送请求
        wxapi.sendReq(req);
    }
    
    public static String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            // The authority must match a provider declared for packageName + ".opener.provider",
            // or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".opener.provider", file);
            // WeChat runs as a separate app, so it cannot open the content URI without this grant.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    public static boolean checkVersionValid(Context context) {
        // Returns false when the support value WeChat reports is below this fixed threshold, which
        // also happens when it reports zero.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, Constants.WX_AppID, true);
        // 判断微信支持的 API 版本是否满足要求
        return wxapi.getWXAppSupportAPI() >= 0x27000D00;
    }
    
    public static boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
