package cc.mirovio.scholar;

import static cc.mirovio.scholar.TestHost.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cc.mirovio.scholar.customview.img.AnswerActivity_StringList;
import cc.mirovio.scholar.customview.img.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's start in its host, Robolectric (README): the Application from the manifest, then the
 * image viewer on the URLs in -Dimgs=URL1,URL2, drawn to target/screen.png once the first image
 * shows. Run by -Dtest=Start; it is not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent()
                .putStringArrayListExtra("imgUrls", new ArrayList<>(Arrays.asList(System.getProperty("imgs").split(","))))
                .putExtra("savable", true)
                .putExtra("orientationable", true);
        AnswerActivity_StringList activity = Robolectric.buildActivity(AnswerActivity_StringList.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            screen.draw(new Canvas(bitmap));
            SubsamplingScaleImageView image = screen.findViewById(R.id.iv_answer);
            return image != null && image.isImageLoaded();
        });
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
