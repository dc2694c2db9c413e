/*
 * Shows a swipeable full-screen preview of a list of image URLs passed in the launching Intent,
 * with optional titles, a start page, and flags for the save and orientation buttons. onCreate
 * reads the extras, marks every page as unsaved, and then calls initView before initListener,
 * because the listeners use the views that initView finds. The pager adapter is created only after
 * the first layout, so each page gets the pager's measured size. The save button loads the current
 * image through Glide, writes it as a JPEG, registers it with MediaStore and records the page as
 * saved. onDestroy deletes the per-URL cache files that the adapter writes.
 */
package cc.mirovio.scholar.customview.img;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cc.mirovio.scholar.R;
import cc.mirovio.scholar.utils.Constants;
import cc.mirovio.scholar.utils.MD5Utils;
import cc.mirovio.scholar.utils.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片预览
 */
public class AnswerActivity_StringList extends AppCompatActivity {

    private ImageView iv_back;
    private TextView tv_save;
    private TextView tv_title;
    private TextView tv_orientaion;
    private ArrayList<String> titles;
    private ViewPager vp_answer;
    private RelativeLayout ll_error;
    private TextView tv_fail;
    private List<String> list_imgurl = new ArrayList<>();
    private AnswerPagerAdapter_StringList adapter;
    /**
     * Maps each page index to whether it was already saved in this session. Keys 0..size-1 start
     * as false in onCreate, and saveToSystemGallery sets a key to true only after the gallery
     * insert succeeds. A second save of the same page then only shows a toast and writes no new
     * file.
     */
    private Map<Integer,Boolean> map_isSave =  new HashMap<Integer,Boolean>();
    /**
     * Page shown first. initView uses it for the save button's visibility, and onGlobalLayout uses
     * it after the adapter is set.
     */
    private int startIndex;
    private boolean savable ;
    private boolean orientationable ;
    private boolean landscape;

    /**
     * On Lollipop and later, makes the status bar transparent and lets the content lay out under
     * it. On older versions it uses the translucent status flag instead.
     */
    public void immerseStatusBar(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        } else {
            Window window = activity.getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(flagTranslucentStatus, flagTranslucentStatus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_stringlist);
        immerseStatusBar(this);
        // The imgUrls extra is required, because the loop below calls size() on it. Titles may be
        // absent; every use checks them for null.
        list_imgurl = getIntent().getStringArrayListExtra("imgUrls");
        titles = getIntent().getStringArrayListExtra("titles");
        startIndex = getIntent().getIntExtra("startIndex",0);
        savable = getIntent().getBooleanExtra("savable",false);
        orientationable = getIntent().getBooleanExtra("orientationable",false);
        landscape = getIntent().getBooleanExtra("landscape",false);

        // Fills the saved-state map before any listener can read it, one false entry per URL.
        for ( int i = 0; i < list_imgurl.size(); i++){
            map_isSave.put(i,false);
        }
        initView();
        initListener();
    }

    private void setSaveVisible(String url){
        if (savable) {
            if (!url.startsWith("http")) {
                tv_save.setVisibility(View.GONE);
            } else {
                tv_save.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListener() {
        vp_answer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Catches index errors, for example when titles has fewer entries than the URL
                // list.
                try {
                    setSaveVisible(list_imgurl.get(position));
                    if (titles != null && titles.size() > 0) {
                        tv_title.setText("" + titles.get(position));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter needs the pager's width and height, which are 0 before layout. The listener
        // removes itself first so the adapter is built only once, even though later layouts fire
        // the same callback.
        vp_answer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vp_answer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adapter = new AnswerPagerAdapter_StringList(AnswerActivity_StringList.this, list_imgurl, vp_answer.getWidth(), vp_answer.getHeight());
                vp_answer.setAdapter(adapter);
                // Must follow setAdapter. Moving to a non-zero start page fires onPageSelected,
                // which sets that page's title and save visibility. ViewPager clamps an index
                // beyond the page count to the last page.
                vp_answer.setCurrentItem(startIndex);
            }
        });
        tv_save.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Loads the current page's URL as a Bitmap. The RequestListener returns false in
                // both callbacks, so Glide still delivers the result or failure to the
                // SimpleTarget below, and the target does the actual saving.
                Glide.with(AnswerActivity_StringList.this)
                        .asBitmap()
                        .load(list_imgurl.get(vp_answer.getCurrentItem()))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                Toast.makeText(AnswerActivity_StringList.this, "保存失败", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Reads the page that is current when the bitmap arrives, not when
                                // the button was tapped.
                                if (map_isSave.get(vp_answer.getCurrentItem())) {
                                    Toast.makeText(AnswerActivity_StringList.this, "已保存相册。", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A millisecond timestamp gives each save its own file name in
                                    // the save folder.
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    saveToSystemGallery(AnswerActivity_StringList.this, resource, fileName, vp_answer.getCurrentItem());
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Toast.makeText(AnswerActivity_StringList.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Deletes each cached file. The directory and the MD5Utils.encode(url) file name must
        // match what AnswerPagerAdapter_StringList writes, or the files are left behind. Blank
        // URLs are skipped, and any exception is only logged.
        super.onDestroy();
        try{
            //缓存清空
            if (list_imgurl != null && list_imgurl.size() > 0) {
                for (String imgpath : list_imgurl) {
                    if (!TextUtils.isEmpty(imgpath)) {
                        File dir = new File(Constants.dir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, MD5Utils.encode(imgpath));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under the external storage directory in
     * "7net/saveImg". It then inserts the file path and MIME type into MediaStore and broadcasts a
     * media-scan intent for the file. The page is marked saved only after both steps succeed. If
     * the write fails, the method returns early and the page stays unsaved, so a later tap tries
     * again.
     */
    private void saveToSystemGallery(Context context, Bitmap image, String fileName, int pos) {
        File dir = new File(Environment.getExternalStorageDirectory(), "/7net/saveImg");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName); // 保存的文件路径
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 文件路径、文件类型
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // 刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            map_isSave.put(pos, true);
            Toast.makeText(this, "已保存相册", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Finds the views and applies the Intent flags. The save button first follows savable alone
     * and is then refined for the start URL by setSaveVisible. The title starts as titles[0]; when
     * startIndex is non-zero, the onPageSelected callback fired by setCurrentItem replaces it.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        vp_answer = findViewById(R.id.vp_answer);
        ll_error = findViewById(R.id.ll_error);
        tv_fail = findViewById(R.id.tv_fail);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setShadowLayer(5, 2, 2, Color.parseColor("#7f000000"));
        if (savable) {
            tv_save.setVisibility(View.VISIBLE);
        } else {
            tv_save.setVisibility(View.GONE);
        }
        if (titles != null && titles.size() > 0) {
            tv_title.setText("" + titles.get(0));
        }
        tv_orientaion = findViewById(R.id.tv_orientaion);
        if (orientationable) {
            tv_orientaion.setVisibility(View.VISIBLE);
        } else {
            tv_orientaion.setVisibility(View.GONE);
        }
        // Requests landscape at startup. The button then shows "竖屏", the label for the orientation
        // that a tap switches to.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tv_orientaion.setText("竖屏");
        }
        tv_orientaion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrientation();
            }
        });
        // An out-of-range startIndex is ignored here, and the button keeps the visibility set
        // above.
        try {
            setSaveVisible(list_imgurl.get(startIndex));
        }catch(Exception e){
        }
    }

    /**
     * Toggles the requested orientation. Any state other than landscape, including the initial
     * unspecified one, switches to landscape. The label always names the orientation that the next
     * tap will request.
     */
    private void setOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            tv_orientaion.setText("横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tv_orientaion.setText("竖屏");
        }
    }

}
