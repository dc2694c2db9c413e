/*
 * Robolectric tests of the image viewer activity, driven by the Intent extras it reads: imgUrls,
 * titles, savable, orientationable, landscape and startIndex. Images come from a local HTTP
 * server. Each check first runs the main looper through waitFor until the asynchronous load or
 * save has shown. open builds a fully set-up activity, viewer makes the base Intent, and page
 * finds a pager page by its counter text, because the pager's child order need not match page
 * order. Glide is torn down after each test so no loader state carries over.
 */
package cc.mirovio.scholar.customview.img;

import static cc.mirovio.scholar.TestHost.png;
import static cc.mirovio.scholar.TestHost.serve;
import static cc.mirovio.scholar.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cc.mirovio.scholar.R;
import cc.mirovio.scholar.customview.img.subscaleview.SubsamplingScaleImageView;
import cc.mirovio.scholar.utils.Constants;
import cc.mirovio.scholar.utils.MD5Utils;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivity_StringListTest {

    private static ActivityController<AnswerActivity_StringList> open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the test looks them up.
        return Robolectric.buildActivity(AnswerActivity_StringList.class, intent).setup();
    }

    private static Intent viewer(String... urls) {
        return new Intent().putStringArrayListExtra("imgUrls", new ArrayList<>(Arrays.asList(urls)));
    }

    /** The page of the pager whose counter reads index. */
    private static View page(ViewPager pager, String index) {
        // Only attached children are scanned, so a page the pager has not created yet gives null;
        // callers wait until it appears.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView counter = pager.getChildAt(i).findViewById(R.id.tv_answerindex);
            if (counter != null && index.contentEquals(counter.getText())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void browsesCachesAndCloses() throws Exception {
        byte[] red = png(Color.RED);
        // serve binds a free port, so the URL is only known at run time. The first page loads over
        // http, and the second points at a file URL that does not exist.
        String ok = serve(Map.of("/a.png", red)) + "/a.png";
        String missing = "file:///none/b.png";
        ActivityController<AnswerActivity_StringList> controller = open(viewer(ok, missing)
                .putStringArrayListExtra("titles", new ArrayList<>(Arrays.asList("first", "second")))
                .putExtra("savable", true));
        AnswerActivity_StringList activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.vp_answer);
        TextView title = activity.findViewById(R.id.tv_title);
        View save = activity.findViewById(R.id.tv_save);
        // Both pages must exist before they are looked up. With two pages and ViewPager's default
        // offscreen limit of one, both stay attached.
        waitFor(() -> page(pager, "1/2") != null && page(pager, "2/2") != null);
        View first = page(pager, "1/2");
        View second = page(pager, "2/2");
        waitFor(() -> first.findViewById(R.id.iv_answer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.ll_load).getVisibility());
        // The download is cached under Constants.dir, named by the MD5 of its URL, and holds the
        // served bytes unchanged.
        File cached = new File(Constants.dir, MD5Utils.encode(ok));
        assertArrayEquals(red, Files.readAllBytes(cached.toPath()));
        assertEquals("first", title.getText().toString());
        // savable is set and page one loaded, so the save button shows; on the failed second page
        // it is hidden.
        assertEquals(View.VISIBLE, save.getVisibility());

        // a source that is not http fails with its own text under the fail image
        TextView fail = second.findViewById(R.id.tv_fail);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(missing, fail.getText().toString());
        // Switching pages switches the title to the matching entry of titles, so titles is indexed
        // by page.
        pager.setCurrentItem(1);
        assertEquals("second", title.getText().toString());
        assertEquals(View.GONE, save.getVisibility());

        // a tap on the zoomed image zooms back; at its smallest scale a tap closes the viewer
        pager.setCurrentItem(0);
        SubsamplingScaleImageView image = first.findViewById(R.id.iv_answer);
        // Each wait step draws to an offscreen canvas of the view's size, because the view moves
        // toward its ready state while drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            image.draw(canvas);
            return image.isReady();
        });
        // A maximum of four times the minimum guarantees a zoomed scale distinct from the minimum.
        // setScaleAndCenter jumps straight to it, and the draw applies it.
        image.setMaxScale(image.getMinScale() * 4);
        image.setScaleAndCenter(image.getMaxScale(), image.getCenter());
        image.draw(canvas);
        // Above the minimum scale the click zooms out instead of closing. The zoom back takes
        // several frames, hence the drawing wait below.
        image.performClick();
        assertFalse(activity.isFinishing());
        waitFor(() -> {
            image.draw(canvas);
            return image.getScale() == image.getMinScale();
        });
        // Now at the minimum scale, the same click finishes the activity.
        image.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity must delete the cached download.
        assertFalse(cached.exists());
    }

    @After
    public void tearDown() {
        // Glide holds one process-wide instance; tearing it down resets it between tests.
        Glide.tearDown();
    }

    @Test
    public void savesEachPageOnceToTheGallery() throws Exception {
        // Page one is a blue PNG. Page two's path is not served, so it gets a 404 and has nothing
        // to save.
        String base = serve(Map.of("/a.png", png(Color.BLUE)));
        AnswerActivity_StringList activity = open(viewer(base + "/a.png", base + "/gone.png")
                .putExtra("savable", true)).get();
        ViewPager pager = activity.findViewById(R.id.vp_answer);
        View save = activity.findViewById(R.id.tv_save);
        waitFor(() -> pager.getAdapter() != null);
        // a write that fails: only 保存失败, nothing registered, and the page is not taken as saved
        File blocked = new File(Environment.getExternalStorageDirectory(), "7net/saveImg");
        // A plain file where the save directory belongs makes the directory unusable, so the write
        // fails.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        save.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // No MediaStore insert is recorded for the failed save.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        blocked.delete();
        // Each 2 s sleep puts the next tap past the save button's click interval so it is not
        // dropped.
        Thread.sleep(2000);
        save.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("已保存相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "7net/saveImg").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG is re-encoded as JPEG. It keeps
        // its 200 px width, and its colour stays blue within a small lossy margin.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(200, bitmap.getWidth());
        assertTrue(Color.blue(bitmap.getPixel(100, 50)) > 240 && Color.red(bitmap.getPixel(100, 50)) < 16);
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The saved file is registered with MediaStore by its absolute path in the DATA column,
        // and a media scanner broadcast carries its file URI.
        assertEquals(saved[0].getAbsolutePath(), values.getAsString(MediaStore.Images.Media.DATA));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // a second tap within 2 s does nothing; after it, the same page is not written again
        save.performClick();
        Thread.sleep(500);
        // Idling the looper lets any toast the dropped tap might post appear before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        Thread.sleep(2000);
        save.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // Saving a page already saved shows the saved text with a trailing 。 and writes no second
        // file.
        assertEquals("已保存相册。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved[0].getParentFile().listFiles().length);

        // Page two failed with a 404, so there is no image and the tap ends in 保存失败.
        pager.setCurrentItem(1);
        Thread.sleep(2000);
        save.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 3);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatesBetweenLandscapeAndPortrait() throws Exception {
        // orientationable shows the toggle. Each tap flips the requested orientation and switches
        // the label between 竖屏 (while landscape) and 横屏 (while portrait).
        AnswerActivity_StringList activity = open(viewer("file:///a.png").putExtra("orientationable", true)).get();
        TextView label = activity.findViewById(R.id.tv_orientaion);
        assertEquals(View.VISIBLE, label.getVisibility());
        label.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("竖屏", label.getText().toString());
        label.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("横屏", label.getText().toString());

        // the landscape extra opens in landscape, here on the page that startIndex names
        activity = open(viewer("file:///a.png", "file:///b.png").putExtra("landscape", true).putExtra("startIndex", 1)).get();
        ViewPager pager = activity.findViewById(R.id.vp_answer);
        label = activity.findViewById(R.id.tv_orientaion);
        // Without orientationable the toggle stays hidden. The landscape extra still sets
        // landscape orientation, and the hidden label text matches it.
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("竖屏", label.getText().toString());
        waitFor(() -> pager.getAdapter() != null);
        // startIndex 1 opens the second page once the adapter is set.
        assertEquals(1, pager.getCurrentItem());
    }
}
