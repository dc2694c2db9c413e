/*
 * Draws a horizontal progress bar as one filled rectangle that starts at the left edge.
 * onSizeChanged caches the view size, setProgress stores a percentage and calls invalidate, and
 * onDraw scales that percentage to the cached width.
 */
package cc.mirovio.scholar.H5Page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private Paint mPaint;
    private int progress;
    private int mWidth;
    private int mHeight;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true); // 抗锯齿
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.parseColor("#00BFFF"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar's right edge is progress * mWidth / 100 in integer math, with the multiply done
        // first so small values keep their size: progress 33 on a 301 px view gives 9933 / 100 =
        // 99 px. Before the first layout mWidth is 0, so nothing is drawn.
        canvas.drawRect(0, 0, progress * mWidth / 100 , mHeight, mPaint);
        super.onDraw(canvas);
    }

    /**
     * 设置进度
     *
     * @param progress  进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }
}
