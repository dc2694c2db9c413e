/*
 * Robolectric tests for sharing a PDF to WeChat through WXShareUtils, and for the screen that
 * takes WeChat's reply. installWeChat registers a fake WeChat package carrying a given open SDK
 * level in the shadow package manager. share calls sharePDFToWechat and takes the Intent it
 * started, checking the fields that every share must carry. The first test runs three cases in
 * order on the same shadow state: no WeChat, a level that gets a content URI, then a lower level
 * that gets the raw path.
 */
package cc.mirovio.scholar.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;

import cc.mirovio.scholar.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WXShareUtilsTest {

    /** A WeChat package signed as the WeChat SDK expects, declaring the given open SDK level. */
    private static void installWeChat(int sdkVersion) throws Exception {
        // The SDK's own private signature constant is read by reflection, so the fake package
        // carries the signature the SDK expects of WeChat.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // Tests pass 0x27000D00 and 0x27000CFF, one apart, so the two shares fall on either side
        // of the level at which the file path form changes.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        // The second call in the first test installs under the same package name again, this time
        // with the lower level.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Shares path and returns the message that reached WeChat. */
    private static Intent share(String path) {
        Application app = RuntimeEnvironment.getApplication();
        WXShareUtils.sharePDFToWechat(app, path);
        // getNextStartedActivity removes the Intent it returns, so each share sees only its own;
        // with nothing started it gives null.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("doc.pdf", sent.getStringExtra("_wxobject_title"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        return sent;
    }

    @Test
    public void sharesAFileToAWeChatChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), "doc.pdf");
        Files.write(file.toPath(), "%PDF-1.4".getBytes());

        // No WeChat package is installed yet, so the share must stop at the toast and start no
        // screen.
        WXShareUtils.sharePDFToWechat(app, file.getPath());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        installWeChat(0x27000D00);
        assertEquals("content://cc.mirovio.scholar.opener.provider/external/doc.pdf",
                share(file.getPath()).getStringExtra("_wxfileobject_filePath"));

        // an older WeChat gets the raw path
        installWeChat(0x27000CFF);
        assertEquals(file.getPath(), share(file.getPath()).getStringExtra("_wxfileobject_filePath"));
    }

    @Test
    public void weChatReplyIsHandledAndTheScreenCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The extras imitate a reply sent by WeChat; the checksum is built from the same content,
        // level and package that the other extras carry.
        Intent reply = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertTrue(activity.isFinishing());
        // The logged line holds the response's type and the errCode set above, so the first log
        // entry under that tag shows that the reply reached onResp.
        assertEquals("response 2 errCode 0", ShadowLog.getLogsForTag("WXCallbackActivity").get(0).msg);
    }
}
