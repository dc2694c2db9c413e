/*
 * Hashes a file for a check value: its bytes are streamed through MessageDigest in 8 KB reads, so
 * memory use stays the same for any file size, and the 16-byte MD5 digest comes back as Base64
 * text.
 */
package cc.mirovio.scholar.customview.img;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BinaryUtil {
    /**
     * Base64 text (no line breaks) of the MD5 digest of the file's bytes.
     */
    public static String calculateBase64Md5(String filePath) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream is = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
        }
        // A 16-byte digest always encodes to 24 Base64 characters ending in two '=' pads, and
        // NO_WRAP keeps a newline off the end.
        return Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
    }
}
