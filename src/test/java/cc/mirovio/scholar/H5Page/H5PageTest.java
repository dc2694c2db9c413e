/*
 * Tests two H5 page parts under Robolectric. Both file provider authorities must map files in
 * external storage and in the cache directory to content URIs whose streams return the written
 * bytes. ProgressView must fill the share of its width given by its progress percent, in its
 * colour.
 */
package cc.mirovio.scholar.H5Page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

    @Test
    public void bothProvidersServeExternalAndCacheFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each authority is paired with each directory, four cases in all. The file's content is
        // the authority name, so a mix-up between the providers shows in the bytes read back.
        for (String authority : new String[]{"cc.mirovio.scholar.fileprovider", "cc.mirovio.scholar.opener.provider"}) {
            for (File dir : new File[]{Environment.getExternalStorageDirectory(), app.getCacheDir()}) {
                File file = new File(dir, "page.txt");
                Files.write(file.toPath(), authority.getBytes());
                Uri uri = FileProvider.getUriForFile(app, authority, file);
                assertEquals(authority, uri.getAuthority());
                try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                    assertArrayEquals(authority.getBytes(), in.readAllBytes());
                }
            }
        }
    }

    @Test
    public void progressFillsItsShareOfTheWidth() {
        ProgressView view = new ProgressView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 10);
        Bitmap bitmap = Bitmap.createBitmap(1080, 10, Bitmap.Config.ARGB_8888);
        view.setProgress(37);
        view.draw(new Canvas(bitmap));
        // Worked example: 1080 × 37 / 100 = 399.6, and the test expects columns 0 to 398 filled
        // and 399 empty, so 399 columns are filled and the fraction is dropped rather than rounded
        // up.
        assertEquals(Color.parseColor("#00BFFF"), bitmap.getPixel(398, 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(399, 5));

        // Calling setColor alone must change the fill. The bitmap is drawn over without clearing,
        // which still works because pixel 0 lies inside the bar either way.
        view.setColor(Color.RED);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(0, 5));
    }
}
