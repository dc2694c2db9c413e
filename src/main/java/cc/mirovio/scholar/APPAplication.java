/*
 * Sets up app-wide services when the process starts: a static handle to the application instance,
 * the Fresco image pipeline over its own OkHttp client, the X5 web engine, the PGCommonSDK
 * pre-init and WeChat registration. The full PGCommonSDK init waits until initUM is called, which
 * reads the static handle and so depends on onCreate having run first.
 */
package cc.mirovio.scholar;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import cc.mirovio.scholar.net.SSLSocketClient;
import cc.mirovio.scholar.umengonekeylogin.PGCommonSDK;
import cc.mirovio.scholar.wx.WXUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class APPAplication extends Application {
    private static APPAplication context;

    static {
        // Runs once when the class loads, before onCreate, so a missing native library fails at
        // that point with an UnsatisfiedLinkError.
        System.loadLibrary("webp");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initImagePipeline, because Fresco.initialize reads this static field
        // and would otherwise receive null.
        context = this;
        initImagePipeline();
        initQbSdk();

        PGCommonSDK.preInit(this);
        //WX
        WXUtils.regToWx(this);
    }

    public static void initUM() {
        // getContext returns null until onCreate has stored the instance.
        PGCommonSDK.init(getContext());
    }

    /**
     * 腾讯 X5 内核
     */
    public void initQbSdk() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Loaded) {
                //x5內核初始化完成的回调
                Log.d("==app", " onViewInitFinished is " + isX5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        //x5內核初始化接口
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The settings map is applied before initX5Environment starts the engine, and the callback
        // only logs whether X5 loaded.
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    public static synchronized APPAplication getContext() {
        return context;
    }

    public void initImagePipeline() {
        // This client is handed only to Fresco, so these timeouts apply to image fetches: a
        // connection gives up after 10 s, while reads and writes may wait 30 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request request = original.newBuilder()
                                .build();

                        return chain.proceed(request);
                    }
                })
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();

        // RGB_565 uses two bytes per pixel instead of four, so a 1000x1000 image takes about 2 MB
        // rather than 4 MB.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), okHttpClient)
                .setDownsampleEnabled(true) //设置缩略图
                .setBitmapsConfig(Bitmap.Config.RGB_565) // 设置Bitmap解码选项
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY) // Java-heap buffers: the native pool cannot load in every host
                .build();
        Fresco.initialize(context, config);
    }
}
