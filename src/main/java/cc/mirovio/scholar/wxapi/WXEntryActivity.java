package cc.mirovio.scholar.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 需要在自己的包名下新建“wxapi”包，然后添加WXEntryActivity固定名称的activity，
 * 并继承WXCallbackActivity，以处理微信回调。
 */
public class WXEntryActivity extends WXCallbackActivity {
}
