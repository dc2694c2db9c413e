package cc.mirovio.scholar.customview.img.subscaleview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.lang.reflect.Method;

/**
 * The library's zoomable image view, with its double-tap zoom opened to the viewer's tap handler.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zooms as a double tap at vFocus on source point sCenter does: in when at the smallest
     * scale, else back out. The library keeps this method private, so it is called by reflection.
     */
    public void doubleTapZoom(PointF sCenter, PointF vFocus) {
        try {
            Method method = com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.class
                    .getDeclaredMethod("doubleTapZoom", PointF.class, PointF.class);
            method.setAccessible(true);
            method.invoke(this, sCenter, vFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
