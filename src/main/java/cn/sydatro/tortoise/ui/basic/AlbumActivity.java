/*
 * Full-screen image viewer that pages through image ids passed in the "image_list" extra as an
 * ImageData. initData checks the list and start index and drops blank ids, finishing the activity
 * when nothing valid remains; if that happens, onCreate stops there. Otherwise initView builds the
 * pager and adapter, and showPic loads the list and opens the start page. The page listener keeps
 * currentView, currentImageInfo and initIndex on the visible page, and tapping an image closes the
 * viewer.
 */
package cn.sydatro.tortoise.ui.basic;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.basic.zoom.ZoomImageInfo;
import cn.sydatro.tortoise.ui.basic.zoom.ZoomImageView;
import cn.sydatro.tortoise.ui.basic.zoom.ZoomViewPagerAdapter;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BasicActivity {
    private List<ZoomImageInfo> imageList;

    private ZoomViewPagerAdapter mViewAdapter;

    private ViewPager mViewPager;

    private int initIndex = 0;

    private TouchClickListener onClickListener = new TouchClickListener();

    private int total = 0;

    private int time;

    private ZoomViewPagerAdapter.ZoomViewHolder currentView;

    private ZoomImageInfo currentImageInfo;

    private MyTask myTask = null;

    private View titleView;

    private TextView titleTxt;

    private ImageButton titleLeftBtn;

    private Button saveButton;

    /**
     * Serializable so it can travel as an intent extra; mIndex indexes mList before blank ids are
     * removed.
     */
    public static class ImageData implements Serializable {
        public ImageData(int index, List<String> list) {
            mIndex = index;
            mList = list;
        }

        public final int mIndex;// 显示的第一个大图下标

        public final List<String> mList;// 显示大图列表
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.blog_imageshower);

        initData();
        // initData may already have called finish(); without this check, initView and showPic
        // would run with a null imageList.
        if (isFinishing()) {
            return;
        }

        initView();

        showPic();

        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * The adapter gets imageList before it is set on the pager, so page indices equal imageList
     * indices; the holder for the start page is kept as currentView.
     */
    private void showPic() {
        mViewAdapter.putDataCollection(imageList);
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setCurrentItem(initIndex);
        currentView = mViewAdapter.getZoomViewHolder(initIndex);
    }

    private void initData() {
        ImageData data = (ImageData)(getIntent().getSerializableExtra("image_list"));
        // Blank ids are dropped below, and each one dropped before mIndex moves the start index
        // down by one, so ["a", "", "b"] with mIndex 2 opens on "b".
        if (data.mList == null || data.mList.size() == 0 || data.mIndex < 0 || data.mIndex >= data.mList.size()) {
            finish();
            return;
        }

        Logger.i("dev_user", "initData data.mList" + data.mList.size());
        initIndex = data.mIndex;
        imageList = new ArrayList<ZoomImageInfo>();
        for (int i = 0; i < data.mList.size(); i++) {
            String imgId = data.mList.get(i);
            if (!StringUtil.isNullOrEmpty(imgId)) {
                imageList.add(new ZoomImageInfo(imgId));
            } else if (i < data.mIndex) {
                initIndex--;
            }
        }
        // Example: ["a", ""] with mIndex 1 keeps initIndex at 1, because the blank sits at mIndex
        // rather than before it, while imageList holds one item, so the viewer finishes. A blank
        // exactly at mIndex opens on the next id instead: ["a", "", "b"] with mIndex 1 opens on
        // "b".
        if (initIndex >= imageList.size()) {
            finish();
            return;
        }
        currentImageInfo = imageList.get(initIndex);
        total = imageList.size();
    }

    private void initView() {
        mViewPager = (ViewPager)findViewById(R.id.img_bigicon);
        View.OnClickListener imageOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        };
        // Every image tap runs imageOnClickListener, which finishes the activity.
        mViewAdapter = new ZoomViewPagerAdapter(AlbumActivity.this, null, imageOnClickListener);
        mViewPager.setOnPageChangeListener(new PageChangeListener());

    }

    /**
     * Counts the shared time field up in 100 ms steps. Starting from 0 it sleeps 51 times, about
     * 5.1 s. At 50, stopTask sets the flag, but the loop still sleeps once and increments time to
     * 51 before it exits. A starting value outside 0..50 stops it after one sleep.
     */
    class MyTask extends Thread {
        // 线程状态
        public boolean isStop = false;

        @Override
        public void run() {
            while (!isStop) {
                if (time == 50) {
                    stopTask();
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (time >= 0 && time <= 50) {
                    time++;
                }
                else {
                    isStop = true;
                }

            }
        }

        public void stopTask() {
            isStop = true;
        }
    }

    /**
     * 显示第几张图
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // The adapter and imageList share indices, so the selected page index picks both the
            // holder and the image info.
            currentView = mViewAdapter.getZoomViewHolder(index);
            currentImageInfo = imageList.get(index);
            initIndex = index;
        }
    }

    /**
     * 事件监听
     */
    private class TouchClickListener implements ZoomImageView.OnSimpleListener {

        @Override
        public void setOnSimpleClickListenr() {
        }

    }

    @Override
    protected void onDestroy() {
        // mViewAdapter is null when initData finished the activity before initView ran.
        if (mViewAdapter != null) {
            mViewAdapter.clear();
        }

        super.onDestroy();
    }
}
