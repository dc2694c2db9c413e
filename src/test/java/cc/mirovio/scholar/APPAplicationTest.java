/*
 * Robolectric tests of the Application's start-up. The first test checks onCreate by its effects
 * on Fresco, the analytics SDK, the registered receivers and the log. The second calls initUM
 * directly and reads back the keys it hands to the share platform config. Log lines are matched
 * through ShadowLog by tag and substring.
 */
package cc.mirovio.scholar;

import static cc.mirovio.scholar.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cc.mirovio.scholar.umengonekeylogin.PGCommonSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class APPAplicationTest {

    /**
     * True when any captured log line has exactly this tag and contains the text. Every line
     * logged so far in the test is scanned, so earlier output counts too.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onCreateStartsEveryService() throws Exception {
        // The runner has already created the manifest's Application and run its onCreate before
        // the test body starts.
        APPAplication app = (APPAplication) RuntimeEnvironment.getApplication();
        assertEquals(app, APPAplication.getContext());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        boolean registered = false;
        // The OR across all receivers means one matching filter is enough, whatever the order of
        // registration.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        }
        assertTrue(registered);
        // onViewInitFinished is logged later through the main looper, so waitFor idles the looper
        // until the line shows; the next assert then pins its false outcome.
        waitFor(() -> logged("==app", "onViewInitFinished"));
        assertTrue(logged("==app", "onViewInitFinished is false"));
    }

    @Test
    public void initUMHandsTheManifestKeysOn() {
        APPAplication.initUM();
        assertTrue(logged("UMConfigure", "current appkey is YOUR_UMENG_APPKEY"));
        assertEquals("100000000", PlatformConfig.qqZoneId);
        assertEquals("YOUR_QQ_KEY", PlatformConfig.qqZoneKey);
        assertEquals("YOUR_WX_APP_ID", PlatformConfig.weixinId);
        assertEquals("YOUR_WX_APP_SECRET", PlatformConfig.weixinSecret);
        assertEquals("cc.mirovio.scholar.fileprovider", PlatformConfig.wxFileProvider);
        assertEquals("cc.mirovio.scholar.fileprovider", PlatformConfig.qqFileProvider);

        // initCocos is expected to hand both strings on unchanged; they are read back from the SDK
        // fields below.
        PGCommonSDK.initCocos("Cocos2d-x", "3.17");
        assertEquals("Cocos2d-x", com.umeng.commonsdk.statistics.a.a);
        assertEquals("3.17", com.umeng.commonsdk.statistics.a.b);
    }
}
