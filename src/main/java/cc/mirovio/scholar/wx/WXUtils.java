/*
 * Registers the app ID with WeChat immediately, then registers it again each time WeChat
 * broadcasts its refresh action, using a receiver tied to the given context.
 */
package cc.mirovio.scholar.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cc.mirovio.scholar.utils.Constants;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtils {
    public static void regToWx(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WX_AppID, true);
        api.registerApp(Constants.WX_AppID);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reuses the IWXAPI captured from the enclosing call rather than creating a new
                // one.
                api.registerApp(Constants.WX_AppID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
}
