/*
 * Hosts two embedded activities, a blog feed and a discussion page, as the two pages of a
 * ViewPager, and slides an underline cursor beneath the tab labels as the pager scrolls. A
 * LocalActivityManager starts each embedded activity, and that activity's decor view becomes a
 * page. The host's create, resume, pause and destroy are forwarded to the manager. initView must
 * run after the manager exists, because getView starts activities through it. Scroll callbacks
 * feed showAnimation, which turns the pager's scrollX into a cursor position using the widths and
 * offsets computed in initCursorView.
 */
package cn.sydatro.tortoise.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedListActivity;
import cn.sydatro.tortoise.ui.homepage.discuss.DiscussActivity;
import cn.sydatro.tortoise.ui.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener {
    //*******************************************************
    // Constants
    //*******************************************************
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * The cursor bitmap width and one page of cursor travel are both mScreenW divided by this
     * count.
     */
    private static final int INDEX_NUM = 2;//页面条目的数量

    // Tab标签对应的Intent Id
    public static final String INTENT_BLOGFEEDLIST_ID = "Intent_blogFeedList_id";
    public static final String INTENT_DISCUSS_ID = "Intent_discuss_id";
    public static final String INTENT_FREEMARKET_ID = "Intent_freeMarket_id";
    //*******************************************************
    // Attributes
    //*******************************************************
    private LocalActivityManager manager = null;
    private ViewPager viewPager;
    private ImageView cursor;
    /**
     * offset is one page of cursor travel and offsetMin the left padding; the cursor sits at
     * offsetMin under page 0 and at offsetMin + offset under page 1.
     */
    private int offset = 0;// 动画移动幅度
    private int offsetMin = 0;// 最小动画移动幅度
    private int currIndex = 0;// 当前页卡编号
    private TranslateAnimation mTranslateAnimation;//平移动画
    private int mScreenW; //屏幕宽度

    /**
     * mNeedOffset holds the scroll-derived distance from the previous callback, and mOffset the
     * absolute x where the last animation ended; showAnimation moves the cursor by the change
     * between the new distance and mNeedOffset.
     */
    private int mNeedOffset; //记录当前需要偏移的距离
    //记录基类滑动距离，兼容坐标动画
    private int mOffset;

    //*******************************************************
    // LifyCycle
    //*******************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_layout);
        // With false, the manager is not limited to keeping one embedded activity resumed at a
        // time; dispatchCreate hands the embedded activities the saved state.
        manager = new LocalActivityManager(this, false);
        manager.dispatchCreate(savedInstanceState);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing lets the embedded activities be finished along with the host instead
        // of only paused or destroyed for a configuration change.
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.dispatchDestroy(isFinishing());
    }

    //*******************************************************
    // Private Methods
    //*******************************************************
    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText(R.string.tab_home_text);
        
        // 设置搜索按钮
        ImageView searchImageView = (ImageView) findViewById(R.id.right_btn);
        searchImageView.setImageResource(R.drawable.icon_search);
        // The search button gets its icon and listener but starts hidden, so the right_btn branch
        // of onClick only runs once it is made visible.
        searchImageView.setVisibility(View.GONE);
        searchImageView.setOnClickListener(this);
        
        // 初始化Tab列表
        initTextView();

        // 初始化ViewPager
        initPagerViewer();

        // 初始化动画游标
        initCursorView();
    }

    /**
     * 初始化ViewPger
     */
    private void initPagerViewer() {
        viewPager = (ViewPager) findViewById(R.id.manager_viewpage);
        ArrayList<View> list = new ArrayList<View>();

        // 生成Tab对应的相应Intent
        Intent blogFeedListIntent = new Intent(HomeActivity.this, BlogFeedListActivity.class);
        Intent discussIntent = new Intent(HomeActivity.this, DiscussActivity.class);

        // 添加View
        list.add(getView(INTENT_BLOGFEEDLIST_ID, blogFeedListIntent));
        list.add(getView(INTENT_DISCUSS_ID, discussIntent));

        // viewPager的适配器
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(list);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // 设置默认的viewPager显示的视图
        viewPager.setCurrentItem(1);
    }

    private void initTextView() {
        TextView blogTextView = (TextView) findViewById(R.id.blog_textview);
        TextView discussTextView = (TextView) findViewById(R.id.discuss_textview);

        blogTextView.setOnClickListener(this);
        discussTextView.setOnClickListener(this);
    }

    /**
     * 通过Intent生成相应视图
     */
    private View getView(String id, Intent intent) {
        // Starts or brings up the embedded activity under this id and returns its window's decor
        // view, which is used directly as page content.
        return manager.startActivity(id, intent).getDecorView();
    }

    /**
     * 初始化动画
     */
    private void initCursorView() {
        cursor = (ImageView) findViewById(R.id.manager_cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // With a 1080 px display and 30 px tab padding, mScreenW is 1080 - 60 = 1020, and both the
        // cursor bitmap and offset are 1020 / 2 = 510 px.
        offsetMin = getResources().getDimensionPixelSize(R.dimen.content_tab_padding);
        mScreenW = dm.widthPixels - 2 * offsetMin;
        Bitmap bitmap = getBuleLineBitmap(mScreenW / INDEX_NUM);
        cursor.setImageBitmap(bitmap);// 设置动画条

        // 设置动画改变偏移数值
        offset = mScreenW / INDEX_NUM;
        // imageView设置平移，使下划线平移到初始位置
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置

        // 避免重复初始化动画实例
        if (mTranslateAnimation != null) {
            mTranslateAnimation.cancel();
        }

        // A zero-length animation jumps the cursor from mOffset, 0 on the first run, to offsetMin
        // + offset, under page 1; fill-after keeps it there. In the example above that is 30 + 510
        // = 540.
        mTranslateAnimation = new TranslateAnimation(mOffset, offsetMin + offset, 0, 0);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(0);

  
        // The absolute x the cursor now rests at, so the next animation starts from it.
        mOffset=offsetMin + offset;
        // The pager starts on page 1, so its scroll already counts one page.
        mNeedOffset = offset;

        //启动动画
        cursor.startAnimation(mTranslateAnimation);
    }

    /**
     * 自定义标题条线的长度
     */
    private Bitmap getBuleLineBitmap(int width) {
        // Stretches the line drawable horizontally to the requested width and keeps its height; a
        // 100 px wide line asked to be 510 px is scaled by 5.1, and the last createBitmap argument
        // filters while scaling.
        Bitmap bmImage = BitmapFactory.decodeResource(getResources(), R.drawable.android_chat_line_blue);
        
        int w = bmImage.getWidth();
        int h = bmImage.getHeight();
        Matrix matrix = new Matrix();
        
        float scalewidth = ((float) width / w);
        matrix.postScale(scalewidth, 1);
        
        Bitmap newBmp = Bitmap.createBitmap(bmImage, 0, 0, w, h, matrix, true);
        
        return newBmp;
    }

    /**
     * 添加动画效果
     */
    private void showAnimation(int position) {
        // The target is the last position plus the change in the scroll-derived distance. scrollX
        // is scaled from pager width to mScreenW and halved, so a full page of scroll moves the
        // cursor offset pixels. With a 1080 px pager and the example numbers, going from page 1
        // (scrollX 1080, distance 510) to page 0 (scrollX 0, distance 0) gives 540 + (0 - 510) =
        // 30, which is offsetMin. Multiplying before dividing keeps integer precision.
        int toXDelta = mOffset+(viewPager.getScrollX() * mScreenW / viewPager.getWidth() / 2 - mNeedOffset);
        mNeedOffset = viewPager.getScrollX() * mScreenW / viewPager.getWidth() / 2;
        // The duration in milliseconds equals the pixel distance, so the small steps of a drag
        // give short animations; a zero move starts nothing and leaves mOffset unchanged.
        int duration = Math.abs(toXDelta - mOffset);
        if (duration != 0) {
            if (mTranslateAnimation != null) {
                mTranslateAnimation.cancel();
            }
            mTranslateAnimation = new TranslateAnimation(mOffset, toXDelta, 0, 0);
            mTranslateAnimation.setFillAfter(true);
            mTranslateAnimation.setDuration(duration);
            mOffset=toXDelta;
            cursor.startAnimation(mTranslateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a tab label only changes the pager page; the cursor then follows through the
        // scroll callbacks, not from here.
        switch (v.getId()) {
            case R.id.blog_textview:
                viewPager.setCurrentItem(0);
                break;
            case R.id.discuss_textview:
                viewPager.setCurrentItem(1);
                break;

            case R.id.right_btn:
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    //*******************************************************
    // Inner Class
    //*******************************************************
    /**
     * ViewPager的适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Pages are the fixed views handed in. The same view objects are added and removed as the
         * pager asks, and each view is also its own key, which is why isViewFromObject compares
         * identity. No pager state is saved or restored.
         */
        List<View> list = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        int one = offset;// 页卡2 -> 页卡1 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // showAnimation reads the pager's scrollX itself, so the cursor is recomputed on every
            // scroll step without using these arguments.
            showAnimation(arg0);
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                default:
            }
            currIndex = position;
        }

    }

}
