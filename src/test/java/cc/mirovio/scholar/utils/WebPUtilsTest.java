/*
 * Robolectric tests of WebPUtils. toWebP and toWebP2 each convert an image file to WebP and delete
 * the source only on success. webpToBitmap decodes WebP bytes, and streamToBytes drains a stream
 * and closes it. assertWebP checks the RIFF container header and is also used by MyUtilsTest.
 */
package cc.mirovio.scholar.utils;

import static cc.mirovio.scholar.TestHost.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebPUtilsTest {

    /**
     * A fresh temporary directory for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A WebP file starts with "RIFF", then a 4-byte size, then "WEBP" at offset 8; nothing after
     * byte 12 is checked.
     */
    static void assertWebP(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(bytes, 8, 4, "US-ASCII"));
    }

    @Test
    public void toWebPEncodesWithLibwebpAndDecodesBack() throws Exception {
        // green: red and blue stay equal, as Robolectric's bitmaps hold BGRA here where Android's hold RGBA
        File png = folder.newFile("a.png");
        Files.write(png.toPath(), png(Color.GREEN));
        File webp = new File(folder.getRoot(), "a.webp");
        WebPUtils.toWebP(png.getPath(), webp.getPath());
        assertWebP(webp);
        assertFalse(png.exists());

        Bitmap bitmap = WebPUtils.webpToBitmap(Files.readAllBytes(webp.toPath()));
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        int pixel = bitmap.getPixel(100, 50);
        // The margins allow for lossy coding, and alpha must stay 255, so the decoded pixel is
        // fully opaque.
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16 && Color.alpha(pixel) == 255);

        // data that is no image: nothing written, the source kept
        File text = folder.newFile("b.png");
        Files.write(text.toPath(), "not an image".getBytes());
        File none = new File(folder.getRoot(), "b.webp");
        WebPUtils.toWebP(text.getPath(), none.getPath());
        assertFalse(none.exists());
        assertTrue(text.exists());
    }

    @Test
    public void toWebP2EncodesThroughBitmapCompress() throws Exception {
        File png = folder.newFile("a.png");
        Files.write(png.toPath(), png(Color.BLUE));
        File webp = new File(folder.getRoot(), "a.webp");
        WebPUtils.toWebP2(png.getPath(), webp.getPath());
        assertWebP(webp);
        assertFalse(png.exists());

        // data that is no image: no exception, the source kept
        File text = folder.newFile("b.png");
        Files.write(text.toPath(), "not an image".getBytes());
        // Only the absence of an exception and the kept source are checked here; the destination
        // is not inspected.
        WebPUtils.toWebP2(text.getPath(), new File(folder.getRoot(), "b.webp").getPath());
        assertTrue(text.exists());
    }

    @Test
    public void streamToBytesReadsAllAndCloses() {
        byte[] data = new byte[5000];
        // A non-zero last byte shows that the tail of the 5000-byte stream is copied too.
        data[4999] = 7;
        boolean[] closed = {false};
        // close is overridden to record the call, because ByteArrayInputStream's own close has no
        // visible effect.
        byte[] read = WebPUtils.streamToBytes(new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        assertArrayEquals(data, read);
        assertTrue(closed[0]);
    }
}
