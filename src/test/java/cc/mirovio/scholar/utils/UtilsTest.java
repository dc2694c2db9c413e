/*
 * Plain JUnit checks, run on the JVM with no Android runtime, of MD5Utils' hex format and
 * NoDoubleClickListener's interval.
 */
package cc.mirovio.scholar.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** The viewer's rules that need no Android runtime. */
public class UtilsTest {

    @Test
    public void md5IsUpperCaseHexWithTwoDigitsPerByte() {
        // MD5("abc") is 90 01 50 ...: the 0x01 byte keeps its leading zero
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.encode("abc"));
    }

    @Test
    public void clicksWithinTheIntervalAreDropped() throws InterruptedException {
        // A one-element array lets the anonymous listener count clicks, since captured locals must
        // be effectively final.
        int[] clicks = {0};
        NoDoubleClickListener listener = new NoDoubleClickListener(200) {
            @Override
            public void onNoDoubleClick(View view) {
                clicks[0]++;
            }
        };
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        // 300 ms exceeds the 200 ms interval, so the third click counts again.
        Thread.sleep(300);
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
