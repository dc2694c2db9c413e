/*
 * Converts image files to WebP and decodes WebP bytes back to a Bitmap. toWebP2 uses
 * Bitmap.compress, while toWebP copies the decoded pixels and encodes them with libwebp, both at
 * quality 75. Each reads the whole source into memory through streamToBytes and deletes the source
 * only after the new file is written. Each prints and swallows any exception.
 */
package cc.mirovio.scholar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.csc.utils.FileUtils;
import com.google.webp.libwebp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class WebPUtils {
    public static void toWebP2(String oldPath, String newPath) {
        try (FileInputStream fis = new FileInputStream(oldPath)) {
            byte[] arr = streamToBytes(fis);

            Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
            File file = new File(newPath);
            try (FileOutputStream fs = new FileOutputStream(file)) {
                // The source is deleted only when compress reports success.
                if (bitmap.compress(Bitmap.CompressFormat.WEBP, 75, fs)) {
                    fs.flush();
                    fs.close();
                    FileUtils.deleteFile(oldPath);//删除原文件
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toWebP(String oldPath, String newPath) {
        try (FileInputStream fis = new FileInputStream(oldPath)) {
            byte[] arr = streamToBytes(fis);
            // An undecodable file makes this null, and the next call then throws into the catch,
            // so nothing is written and the source stays.
            Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
            // Encode the bitmap pixels as a lossy webp file
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // getByteCount sizes the buffer for the raw pixels. The row stride w * 4 assumes 4
            // bytes per pixel, as in the ARGB_8888 default of BitmapFactory, so 100 by 50 pixels
            // gives 20000 bytes and a 400-byte stride.
            ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buf);
            // Lossy encoding with quality 75
            byte[] encoded = libwebp.WebPEncodeRGBA(buf.array(), w, h, w * 4, 75);


            File file = new File(newPath);
            if(file.exists()){
                file.delete();
                file.createNewFile();
            }
            try (FileOutputStream fs = new FileOutputStream(file)) {
                fs.write(encoded);
                FileUtils.deleteFile(oldPath);//删除原文件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads until read returns a negative count and closes the stream itself, so callers'
     * try-with-resources close it a second time. On an IOException, the bytes read so far are
     * returned.
     */
    public static byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return os.toByteArray();
    }
    /**
     * Decodes WebP bytes into an ARGB_8888 Bitmap. Throws if encodedData is null.
     */
    public static Bitmap webpToBitmap(byte[] encodedData) {
        int[] imageWidth = {0};
        int[] imageHeight = {0};
        byte[] rgba = libwebp.WebPDecodeARGB(encodedData, encodedData.length, imageWidth, imageHeight);
        int[] colors = new int[rgba.length / 4];
        // ByteBuffer is big-endian by default, so each group of 4 ARGB bytes packs into one colour
        // int, such as FF 10 20 30 becoming 0xFF102030, the form createBitmap expects.
        ByteBuffer.wrap(rgba).asIntBuffer().get(colors);
        return Bitmap.createBitmap(colors, imageWidth[0], imageHeight[0], Bitmap.Config.ARGB_8888);
    }

    void showWebP(byte[] encodedData)   {
        // 将WebP数据解码为Bitmap
        WebPUtils.webpToBitmap(encodedData);
    }

}
