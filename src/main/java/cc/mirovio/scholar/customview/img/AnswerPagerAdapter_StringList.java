/*
 * Supplies the ViewPager pages for the preview activity, one page per image URL. Each page starts
 * with a loading animation and fetches the URL's undecoded bytes through the Fresco pipeline. It
 * writes those bytes to a file under Constants.dir named by MD5Utils.encode(url), unless a
 * non-empty file is already there, and then gives that file to a SubsamplingScaleImageView.
 * Callbacks run on the UI thread through UiThreadImmediateExecutorService, so they can change
 * views directly. The owning activity deletes these files in its onDestroy.
 */
package cc.mirovio.scholar.customview.img;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cc.mirovio.scholar.R;
import cc.mirovio.scholar.customview.img.subscaleview.SubsamplingScaleImageView;
import cc.mirovio.scholar.utils.Constants;
import cc.mirovio.scholar.utils.MD5Utils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The width and height are the pager's measured size, passed in after the activity's first layout.
 */
public class AnswerPagerAdapter_StringList extends PagerAdapter {

    private Activity activity;
    private List<String> list;
    private int width;
    private int height;

    public AnswerPagerAdapter_StringList(Activity activity, List<String> list, int width, int height) {
        this.activity = activity;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;//页面视图即 instantiateItem 返回的对象
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page is inflated without a parent and added to the container at the end of this
        // method. The same View is returned as the page key.
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_answer, null);
        final TextView tv_index = view.findViewById(R.id.tv_answerindex);
        final SubsamplingScaleImageView iv = view.findViewById(R.id.iv_answer);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the image either calls doubleTapZoom or closes the preview,
                    // depending on how far the scale is from the minimum. For example, with
                    // minScale 0.5 the threshold is 0.45: at scale 1.0 the gap is 0.5, so it
                    // zooms; at scale 0.9 the gap is 0.4, so the activity finishes. Exceptions are
                    // ignored.
                    if (Math.abs(iv.getScale() - iv.getMinScale()) > (iv.getMinScale() * 0.9)) {
                        iv.doubleTapZoom(new PointF(60, 60), new PointF(60, 60));
                    } else {
                        activity.finish();
                        // A zero transition turns off the exit animation.
                        activity.overridePendingTransition(0, 0);
                    }
                }catch(Exception e){
                }
            }
        });
        final RelativeLayout ll_load = view.findViewById(R.id.ll_load);
        ll_load.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.finish();
                activity.overridePendingTransition(0,0);
            }
        });
        final ImageView iv_load = view.findViewById(R.id.iv_load);
        final TextView tv_fail = view.findViewById(R.id.tv_fail);
        tv_index.setTextColor(Color.parseColor("#ffffff"));
        tv_index.setShadowLayer(5, 2, 2, Color.parseColor("#DD000000"));
        // Initial state: the image is hidden and the loading area and animation are visible. The
        // loading drawable must be an AnimationDrawable for the cast below to succeed.
        iv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        iv.setVisibility(View.GONE);
        ll_load.setVisibility(View.VISIBLE);
        iv_load.setVisibility(View.VISIBLE);
        iv_load.setImageResource(R.drawable.loadingqianbi);
        tv_fail.setVisibility(View.GONE);
        ((AnimationDrawable)iv_load.getDrawable()).start();

        //请求原图数据
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(list.get(position)))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)// 不使用渐进式加载
                        .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // fetchEncodedImage returns the raw encoded bytes, not a decoded bitmap, which is what the
        // file needs.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(imageRequest, view.getContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // A result that is not yet finished is shown as the failure state, and the method
                // returns without reading it.
                if (!dataSource.isFinished()) {
                    iv.setVisibility(View.GONE);
                    ll_load.setVisibility(View.VISIBLE);
                    iv_load.setVisibility(View.VISIBLE);
                    iv_load.setImageResource(R.drawable.loadfail);
                    tv_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("加载失败");
                    return;
                }
                // The caller owns the returned reference, which is released at the end of this
                // method. closeSafely also accepts null.
                CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                if (result != null) {
                    try {
                        PooledByteBuffer pooledByteBuffer = result.get();
                        InputStream bufferStream = new PooledByteBufferInputStream(pooledByteBuffer);
                        //写入到本地
                        File dir = new File(Constants.dir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, MD5Utils.encode(list.get(position)));

                        // An existing non-empty file is reused without reading the stream, so a
                        // page that is recreated after being destroyed does not write its file
                        // again.
                        if (!file.exists() || file.length() <= 0) {
                            FileOutputStream fos = new FileOutputStream(file);
                            int len = 0;
                            byte[] bytes = new byte[8 * 1024];
                            try {
                                // Copies the stream in 8 KB chunks until read returns -1.
                                while ((len = bufferStream.read(bytes, 0, bytes.length)) != -1) {
                                    fos.write(bytes, 0, len);
                                }
                            } catch (Exception e) {
                                // A partial file would be reused as complete next time.
                                file.delete();
                                // The rethrown exception reaches the outer catch, which shows the
                                // failure state.
                                throw e;
                            } finally {
                                fos.close();
                            }
                            bufferStream.close();
                        }
                        //显示大图
                        iv.setVisibility(View.VISIBLE);
                        ll_load.setVisibility(View.GONE);
                        iv_load.setVisibility(View.GONE);
                        tv_fail.setVisibility(View.GONE);
                        // The image view loads the local file instead of the network bytes.
                        iv.setImage(ImageSource.uri(file.getPath()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        iv.setVisibility(View.GONE);
                        ll_load.setVisibility(View.VISIBLE);
                        iv_load.setVisibility(View.VISIBLE);
                        iv_load.setImageResource(R.drawable.loadfail);
                        tv_fail.setVisibility(View.VISIBLE);
                        tv_fail.setText("加载失败");
                    }
                } else {
                    iv.setVisibility(View.GONE);
                    ll_load.setVisibility(View.VISIBLE);
                    iv_load.setVisibility(View.VISIBLE);
                    iv_load.setImageResource(R.drawable.loadfail);
                    tv_fail.setVisibility(View.VISIBLE);
                    tv_fail.setText("加载失败");
                }
                CloseableReference.closeSafely(result);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // On failure, the fail icon replaces the animation while the loading area stays
                // visible. Only a non-empty URL that does not start with "http" is shown as text;
                // for an http URL, tv_fail stays hidden.
                dataSource.getFailureCause();
                iv.setVisibility(View.GONE);
                iv_load.setVisibility(View.VISIBLE);
                iv_load.setImageResource(R.drawable.loadfail);
                String url = list.get(position);
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http")) {
                        tv_fail.setVisibility(View.VISIBLE);
                        tv_fail.setText(url);
                    }
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());

        // The label is 1-based: position 2 of 10 pages reads "3/10".
        tv_index.setText((position + 1) + "/" + list.size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Calls recycle on the image view before the view is removed from the container. Any
        // exception is logged, and the view is still removed.
        View view = (View) object;
        try {
            SubsamplingScaleImageView iv = view.findViewById(R.id.iv_answer);
            iv.recycle();
        }catch(Exception e){
            e.printStackTrace();
        }
        container.removeView(view);
    }
}
