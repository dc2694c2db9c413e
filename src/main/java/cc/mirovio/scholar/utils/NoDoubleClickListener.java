/*
 * Click listener that forwards a click to onNoDoubleClick only when more than the interval (1000
 * ms unless given) has passed since the last forwarded click.
 */
package cc.mirovio.scholar.utils;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    private  int mThrottleFirstTime = 1000;                          //设置的间隔时间
    private  long mLastClickTime = 0;                                //记录最后一次点击的时间

    //使用默认间隔时间的构造方法
    public NoDoubleClickListener() {
    }

    //指定间隔时间的构造方法
    public NoDoubleClickListener(int throttleFirstTime) {
        this.mThrottleFirstTime = throttleFirstTime;
    }


    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();               //记录当前时间
        // The gap is measured from the last forwarded click and must be strictly greater than the
        // interval. With 1000 ms, clicks at 5000, 5800 and 6001 ms pass, drop and pass, and the
        // starting value 0 lets the first click through.
        if (currentTime - mLastClickTime > mThrottleFirstTime) {    //是否已经过了指定的间隔时间
            mLastClickTime = currentTime;                           //过滤一次，更新时间
            onNoDoubleClick(v);                                     //回调自己的点击事件
        }
    }

    //自己的点击事件
    public abstract void onNoDoubleClick(View view);

}
