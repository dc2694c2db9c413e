/*
 * Gives the app two image helpers that share no state. openPopupWindow_selectImg shows a bottom
 * sheet with take-photo, pick-from-album and cancel choices, and dims the activity while it is
 * open. Once storage and camera permissions are held, it starts the camera or photo-picker
 * activity with the caller's callId as an intent extra. lubanImg compresses an existing image with
 * Luban and can convert the result to WebP. It then answers a Capacitor PluginCall with the output
 * path and a base64 MD5 computed by BinaryUtil, or rejects it.
 */
package cc.mirovio.scholar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cc.mirovio.scholar.R;
import cc.mirovio.scholar.customview.img.BinaryUtil;

import com.csc.camera.SystemCameraActivity;
import com.csc.selectphoto.cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import com.csc.utils.FileUtils;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class MyUtils {
    /**
     * Request code passed to requestPermissions by both the camera and album choices, so a
     * permission result carrying 107 may come from either.
     */
    public static int Code_selectImg = 107;

    /**
     * Needs an Activity rather than a plain Context because it changes the window's alpha and
     * requests runtime permissions. callId is handed on unchanged to whichever activity is
     * started.
     */
    public static void openPopupWindow_selectImg(Activity context, String callId){
        //加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_popupwindow, null);
        //生成最终的popupwindow
        PopupWindow popupWindow_selectImg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部区域关闭
        popupWindow_selectImg.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_selectImg.setFocusable(true);
        popupWindow_selectImg.setOutsideTouchable(true);
        //设置弹出动画
        popupWindow_selectImg.setAnimationStyle(R.style.PopupWindow);

        //获取虚拟导航栏高度
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        context.getResources().getDimensionPixelSize(resourceId);

        //设置显示位置
        popupWindow_selectImg.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        //设置消失监听
        popupWindow_selectImg.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                context.getWindow().setAttributes(layoutParams);
            }
        });

        TextView takePhotoView = view.findViewById(R.id.tv_takephoto);
        TextView selectImgView = view.findViewById(R.id.tv_selectimg);
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        //拍照
        takePhotoView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String permissions[] = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
                // Below API 23, permissions are granted at install, so the check is skipped. If
                // any of the three is missing, all three are requested and the handler returns
                // without starting anything or closing the popup, so the user must tap again after
                // granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。
                        ActivityCompat.requestPermissions(context, permissions, Code_selectImg);
                        return;
                    }
                }
                // 已经拥有权限，去做需要权限的操作
                Intent intent = new Intent(context, SystemCameraActivity.class);
                intent.putExtra("callId",callId);
                context.startActivity(intent);
                // Dismissed only after the activity is started, which also runs the listener that
                // restores full alpha.
                popupWindow_selectImg.dismiss();
            }
        });
        //相册图片
        selectImgView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String permissions[] = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
                // The album choice demands the same three permissions as the camera choice, CAMERA
                // included, and returns the same way when one is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。
                        ActivityCompat.requestPermissions(context, permissions, Code_selectImg);
                        return;
                    }
                }
                // The picker allows a single photo, with no preselected photos and no camera
                // directory. callId is added to the built intent the same way as for the camera.
                Intent intent = new BGAPhotoPickerActivity.IntentBuilder(context)
                        .cameraFileDir(null) // 拍照文件目录
                        .maxChooseCount(1) // 选择照片最大数
                        .selectedPhotos(null) // 当前已选中的照片
                        .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                        .build();
                intent.putExtra("callId",callId);
                context.startActivity(intent);
                popupWindow_selectImg.dismiss();
            }
        });
        //取消
        cancelView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow_selectImg.dismiss();
            }
        });
        WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        context.getWindow().setAttributes(layoutParams);
    }

    /**
     * Compresses imgPath into /7net/Luban and resolves call with the image path and its base64
     * MD5. A missing file, a compression error or a failure while building the result rejects call.
     */
    public static void lubanImg(Context context, PluginCall call, String imgPath, boolean isWebp){
        // A missing source file rejects the call before any directory is created.
        File file = new File(imgPath);
        if(!file.exists()){
            Log.i("== lubanImg", "图片不存在 "+imgPath);
            call.reject("图片不存在 "+imgPath);
            return;
        }

        // The onSuccess parameter is also named file and hides the outer one, so the callbacks
        // reach the source image through initialFile.
        final File initialFile = file;
        String saveRout = Environment.getExternalStorageDirectory().getAbsolutePath() + "/7net/Luban";
        // 判断目录是否存在，不存在则创建
        File myPath = new File(saveRout);
        // mkdirs also creates the 7net parent folder when it is missing.
        if (!myPath.exists()) {
            myPath.mkdirs();
        }

        Luban.with(context)
                .load(file) // 传人要压缩的图片
                .ignoreBy(100)  // 表示小于100kb时不压缩
                .setTargetDir(saveRout) // 设置压缩生成文件夹目录
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        return initialFile.getName();
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        try {
                            // With isWebp, the compressed file is re-encoded into /7net/webp under
                            // a millisecond-stamped name such as webp123456789.webp. toWebP
                            // deletes its input, the Luban output, after writing, and the source
                            // image is deleted after the call resolves. Without isWebp, both the
                            // source and the Luban output stay on disk.
                            if(isWebp){
                                String saveRout1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/7net/webp/";
                                // 判断目录是否存在，不存在则创建
                                File myPath1 = new File(saveRout1);
                                if (!myPath1.exists()) {
                                    myPath1.mkdirs();
                                }
                                String filePath = saveRout1 +"webp"+System.currentTimeMillis()+ ".webp";
                                // toWebP catches its own exceptions, so a failed conversion does
                                // not reach the catch below from this line.
                                WebPUtils.toWebP(file.getAbsolutePath(), filePath);

                                JSObject soReturn = new JSObject();
                                soReturn.put("imgPath", filePath);
                                soReturn.put("imgMD5", BinaryUtil.calculateBase64Md5(filePath));
                                Log.i("== lubanonSuccess",soReturn.toString());
                                call.success(soReturn);

                                // The source is removed only after call.success has been made.
                                FileUtils.deleteFile(initialFile.getAbsolutePath());
                            }else{
                                JSObject soReturn = new JSObject();
                                soReturn.put("imgPath", file.getAbsolutePath());
                                soReturn.put("imgMD5", BinaryUtil.calculateBase64Md5(file.getAbsolutePath()));
                                Log.i("== lubanonSuccess",soReturn.toString());
                                call.success(soReturn);
                            }
                        }catch (Exception e){
                            // Any failure while building the result is printed and rejects call.
                            e.printStackTrace();
                            call.reject("压缩失败", e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Log.i("== lubanonError",e!=null?e.toString():"!");
                        // A null throwable is logged as "!", and in either case the call is
                        // rejected without the cause attached.
                        call.reject("压缩失败");
                    }
                }).launch();    //启动压缩
    }

}
