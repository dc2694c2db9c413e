/*
 * Robolectric tests of two MyUtils helpers. openPopupWindow_selectImg shows a picker popup that
 * dims the window to alpha 0.7. Once storage and camera permissions are granted, it starts the
 * camera or the photo picker with the caller's callId, then closes and restores alpha 1.0.
 * lubanImg compresses an image and either resolves a Capacitor PluginCall with its path and Base64
 * MD5 or rejects it with a message. A mocked MessageHandler captures which of the two happened.
 */
package cc.mirovio.scholar.utils;

import static cc.mirovio.scholar.TestHost.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.PopupWindow;

import cc.mirovio.scholar.R;

import com.csc.camera.SystemCameraActivity;
import com.csc.selectphoto.cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    /**
     * Opens the popup for call-7 and checks that it shows with the window dimmed; Robolectric's
     * latest popup is the one just opened.
     */
    private static PopupWindow open(Activity activity) {
        MyUtils.openPopupWindow_selectImg(activity, "call-7");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0f);
        return popup;
    }

    private static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    /**
     * Closing must both dismiss the popup and put the window alpha back to 1.0.
     */
    private static void assertClosed(Activity activity, PopupWindow popup) {
        assertFalse(popup.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void pickerPopupAsksForPermissionsThenStartsCameraOrPicker() {
        // Without granted permissions, either button only requests them (request code 107, three
        // permissions), and the popup stays open.
        for (int id : new int[]{R.id.tv_takephoto, R.id.tv_selectimg}) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PopupWindow popup = open(activity);
            tap(popup, id);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(107, request.requestCode);
            assertEquals(3, request.requestedPermissions.length);
            // requestPermissions starts the system's request activity, so the started intent
            // carries ACTION_REQUEST_PERMISSIONS.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
            assertTrue(popup.isShowing());
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PopupWindow popup = open(activity);

        // With all three granted, each tap starts its screen directly and closes the popup.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(popup, R.id.tv_takephoto);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(SystemCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("call-7", camera.getStringExtra("callId"));
        assertClosed(activity, popup);

        popup = open(activity);
        tap(popup, R.id.tv_selectimg);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(BGAPhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is limited to choosing one image.
        assertEquals(1, picker.getIntExtra(BGAPhotoPickerActivity.EXTRA_MAX_CHOOSE_COUNT, 0));
        assertEquals("call-7", picker.getStringExtra("callId"));
        assertClosed(activity, popup);

        popup = open(activity);
        tap(popup, R.id.tv_cancel);
        assertClosed(activity, popup);
    }

    /** A PNG of random pixels, far over Luban's 100 KB. */
    private static File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Seed 1 gives the same pixels on every run. OR-ing 0xFF000000 forces alpha to 255, so
        // every pixel is opaque.
        Random random = new Random(1);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs lubanImg and returns what it resolved the call with. */
    private static JSObject compress(File file, boolean isWebp) throws Exception {
        MessageHandler handler = mock(MessageHandler.class);
        PluginCall call = new PluginCall(handler, "Img", "cb", "luban", new JSObject());
        MyUtils.lubanImg(RuntimeEnvironment.getApplication(), call, file.getPath(), isWebp);
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        // A resolved call sends one message with a result and a null error; the captured result's
        // JSON holds imgPath and imgMD5.
        verify(handler).sendResponseMessage(any(), result.capture(), isNull());
        JSObject data = new JSObject(result.getValue().toString());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(data.getString("imgPath")).toPath()));
        // imgMD5 must be standard Base64 of the MD5 of the file at imgPath.
        assertEquals(Base64.getEncoder().encodeToString(md5), data.getString("imgMD5"));
        return data;
    }

    @Test
    public void lubanCompressesForThePage() throws Exception {
        File source = photo("a.png");
        File jpeg = new File(compress(source, false).getString("imgPath"));
        // Without WebP the result goes to 7net/Luban under the source's name and is smaller than
        // the source, and the source is kept.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "7net/Luban/a.png"), jpeg);
        assertTrue(jpeg.length() < source.length());
        assertTrue(source.exists());

        source = photo("b.png");
        File webp = new File(compress(source, true).getString("imgPath"));
        // With WebP the result is 7net/webp/webp<digits>.webp, the source is deleted, and no Luban
        // file is left behind.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "7net/webp"), webp.getParentFile());
        assertTrue(webp.getName().matches("webp\\d+\\.webp"));
        WebPUtilsTest.assertWebP(webp);
        assertFalse(source.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "7net/Luban/b.png").exists());

        // under 100 KB the file is handed back as it is
        File small = new File(Environment.getExternalStorageDirectory(), "small.png");
        // png(GREEN) is a flat 200 x 100 image that compresses far below the threshold.
        Files.write(small.toPath(), png(Color.GREEN));
        assertEquals(small.getPath(), compress(small, false).getString("imgPath"));
    }

    /** Runs lubanImg and returns the message it rejected the call with. */
    private static String reject(String path, boolean isWebp) throws Exception {
        MessageHandler handler = mock(MessageHandler.class);
        MyUtils.lubanImg(RuntimeEnvironment.getApplication(), new PluginCall(handler, "Img", "cb", "luban", new JSObject()), path, isWebp);
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        // A rejected call sends a null result and an error, whose JSON carries the message.
        verify(handler).sendResponseMessage(any(), isNull(), result.capture());
        return new JSObject(result.getValue().toString()).getString("message");
    }

    @Test
    public void lubanRejectsWhatItCannotCompress() throws Exception {
        // A missing path is rejected, and the same text is logged under the tag "== lubanImg".
        assertEquals("图片不存在 /none/x.png", reject("/none/x.png", false));
        assertEquals("图片不存在 /none/x.png", ShadowLog.getLogsForTag("== lubanImg").get(0).msg);

        // over 100 KB and no image: compression fails
        File big = new File(Environment.getExternalStorageDirectory(), "big.png");
        // 200 KB of zeros is over the threshold but cannot be decoded as an image.
        Files.write(big.toPath(), new byte[200 * 1024]);
        assertEquals("压缩失败", reject(big.getPath(), false));

        // under 100 KB and no image: the WebP conversion fails
        File small = new File(Environment.getExternalStorageDirectory(), "small.png");
        Files.write(small.toPath(), "not an image".getBytes());
        // Small files skip compression, so with isWebp the failure comes from the conversion step,
        // with the same message.
        assertEquals("压缩失败", reject(small.getPath(), true));
    }
}
