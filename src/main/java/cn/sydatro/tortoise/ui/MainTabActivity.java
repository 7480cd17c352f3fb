/*
 * Top-level screen that shows five tabs, each filled by an activity launched from its own action
 * Intent, and sends guests to login. onCreate inflates the tab indicators in findView, adds the
 * tabs in initTabHost, makes the third tab's indicator launch the publish screen directly, and
 * starts a background fetch of the user's pet list. onTabChanged checks every tab switch against
 * BaseApplication.getCurrentUserId(): with no user, any tab except the home one switches back to
 * home and opens login. The back key is turned into a jump to the device home screen.
 */
package cn.sydatro.tortoise.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicTabActivity;
import cn.sydatro.tortoise.utils.log.Logger;

/**
 * 此类主要功能为放置Tab用于其他Activity跳转。 TabActivity作为一级Activity，其它为二级Activity
 * Tab页通过Intent对象加载
 */
public class MainTabActivity extends BasicTabActivity implements TabHost.OnTabChangeListener {
    private static final String TAG = "MainTabActivity";

    private TabHost mTabHost;

    private static Context sContext;

    /**
     * Values put in each tab's content Intent under INTENT_EXTRA_TAB_NAME, so the launched
     * activity can tell which tab it fills; they are not tab positions.
     */
    private static final int TAB_PETSHOME = 0x1001;

    private static final int TAB_MESSAGE = 0x1002;

    private static final int TAB_NEW_FEED = 0x1003;

    private static final int TAB_DISCOVER = 0x1004;

    private static final int TAB_PROFILE = 0x1005;

    private ImageView messageTabImage;

    private ImageView petsHomeTabImage;

    private ImageView profileTabImage;

    private ImageView discoverTabImage;

    private ImageView newFeedTabImage;

    private View layoutTabMessage;

    private View layoutTabPetshome;

    private View layoutTabProfile;

    private View layoutTabDiscover;

    private IProfileLogic mProfileLogic;

    private View layoutTabNewFeed;

    /** 标记跳转类型的 intent 的 Extra name */
    private static final String INTENT_EXTRA_TAB_NAME = "TAB_NAME";

    /**
     * Tab ids given to newTabSpec, handed back to onTabChanged, and used with setCurrentTabByTag
     * to select a tab.
     */
    private static final String TAB_SPEC_TAG_PETSHOME = "tab_petshome";

    private static final String TAB_SPEC_TAG_MESSAGE = "tab_message";

    private static final String TAB_SPEC_TAG_NEW_FEED = "tab_newfeed";

    private static final String TAB_SPEC_TAG_DISCOVER = "tab_discover";

    private static final String TAB_SPEC_TAG_PROFILE = "tab_profile";

    /**
     * Tag last reported to onTabChanged; it starts as home, matching the first tab added, which
     * TabHost selects by default.
     */
    private String mCurrentTabTag = TAB_SPEC_TAG_PETSHOME;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate!!");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.basic_tab);

        // findView must run before initTabHost, because the tab specs use the views it inflates as
        // their indicators.
        findView();

        initTabHost(this.getIntent());

        // When the activity is recreated from saved state, the home tab is selected no matter
        // which tab was active before.
        if (null != savedInstanceState) {
            mTabHost.setCurrentTabByTag(TAB_SPEC_TAG_PETSHOME);
            mCurrentTabTag = TAB_SPEC_TAG_PETSHOME;
        }
        // Child 2 of the tab widget is the indicator of the third tab added in initTabHost, the
        // new-feed tab. Setting a click listener here replaces the one TabWidget installed, so a
        // tap does not select that tab. Instead it starts the publish activity with a fade
        // animation, or opens login for a guest.
        View view = mTabHost.getTabWidget().getChildAt(2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == BaseApplication.getCurrentUserId()) {
                    startLoginActivity();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("cn.sydatro.tortoise.PUBLISH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }

            }
        });
        getMyPetsFromServer();
    }

    /**
     * Calls the profile logic on a new thread to keep the request off the UI thread. It reads
     * mProfileLogic, which initLogics assigns, and passes the current user id even when that id is
     * null.
     */
    private void getMyPetsFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "getMyPetsFromServer ");
                mProfileLogic.getPetsList(BaseApplication.getCurrentUserId(), true);
            }
        }).start();
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        // Looks up the profile logic object by its interface through the base class;
        // getMyPetsFromServer depends on this field.
        mProfileLogic = (IProfileLogic)super.getLogicByInterfaceClass(IProfileLogic.class);
    }

    /**
     * Inflates one indicator layout per tab with no parent, keeps its ImageView for icon swapping,
     * and attaches the shared touch listener. The pets-home, discover and profile layouts share
     * the image id tab_imagebtn_view, but each lookup is scoped to its own inflated layout, so
     * they do not collide.
     */
    private void findView() {
        layoutTabPetshome = LayoutInflater.from(this).inflate(R.layout.tab_view_petshome, null);
        petsHomeTabImage = (ImageView)layoutTabPetshome.findViewById(R.id.tab_imagebtn_view);
        layoutTabPetshome.setOnTouchListener(tabTouchListener);

        layoutTabMessage = LayoutInflater.from(this).inflate(R.layout.tab_view_messagetab, null);
        messageTabImage = (ImageView)layoutTabMessage.findViewById(R.id.tab_imagebtn_message);
        layoutTabMessage.setOnTouchListener(tabTouchListener);

        layoutTabNewFeed = LayoutInflater.from(this).inflate(R.layout.tab_view_newfeedtab, null);
        newFeedTabImage = (ImageView)layoutTabNewFeed.findViewById(R.id.tab_imagebtn_newfeed);
        layoutTabNewFeed.setOnTouchListener(tabTouchListener);

        layoutTabDiscover = LayoutInflater.from(this).inflate(R.layout.tab_view_discover, null);
        discoverTabImage = (ImageView)layoutTabDiscover.findViewById(R.id.tab_imagebtn_view);
        layoutTabDiscover.setOnTouchListener(tabTouchListener);

        layoutTabProfile = LayoutInflater.from(this).inflate(R.layout.tab_view_profile, null);
        profileTabImage = (ImageView)layoutTabProfile.findViewById(R.id.tab_imagebtn_view);
        layoutTabProfile.setOnTouchListener(tabTouchListener);
    }

    /**
     * 主Main初始化
     *
     * @param oIntent Intents
     */
    private void initTabHost(Intent oIntent) {
        // 首先要通过getTabHost()先得到widget.TabHost的引用
        mTabHost = getTabHost();
        // TabHost注册事件监听
        mTabHost.setOnTabChangedListener(this);

        // 为TabHost添加标签
        // 新建一个newTabSpec(newTabSpec)
        // 设置其标签和图标（setIndicator)
        // 设置内容（setContent）

        Intent petHomeIntent = new Intent("cn.sydatro.tortoise.HOME_ACTIVITY");
        // The order of addTab calls sets the widget child indices: home 0, message 1, new feed 2,
        // discover 3, profile 4. onCreate relies on index 2 being new feed. Each content Intent
        // carries its tab constant under INTENT_EXTRA_TAB_NAME.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_TAG_PETSHOME)
        .setIndicator(layoutTabPetshome).setContent(
                petHomeIntent.putExtra(INTENT_EXTRA_TAB_NAME, TAB_PETSHOME)));

        Intent messageIntent = new Intent("cn.sydatro.tortoise.MESSAGETAB");
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_TAG_MESSAGE)
        .setIndicator(layoutTabMessage).setContent(
                messageIntent.putExtra(INTENT_EXTRA_TAB_NAME, TAB_MESSAGE)));

        // The new-feed tab's content uses the same publish action that the click handler in
        // onCreate starts directly.
        Intent newfeedIntent = new Intent("cn.sydatro.tortoise.PUBLISH");
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_TAG_NEW_FEED)
        .setIndicator(layoutTabNewFeed).setContent(
                newfeedIntent.putExtra(INTENT_EXTRA_TAB_NAME, TAB_NEW_FEED)));

        Intent discoverIntent = new Intent("cn.sydatro.tortoise.DISCOVERTAB");
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_TAG_DISCOVER)
        .setIndicator(layoutTabDiscover).setContent(
                discoverIntent.putExtra(INTENT_EXTRA_TAB_NAME, TAB_DISCOVER)));

        Intent profileintent = new Intent("cn.sydatro.tortoise.PROFILETAB");
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_TAG_PROFILE)
        .setIndicator(layoutTabProfile).setContent(
                profileintent.putExtra(INTENT_EXTRA_TAB_NAME, TAB_PROFILE)));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Trace for a guest who taps message: this method gets "tab_message", and
        // setCurrentTabByTag switches back to home, which calls this method again with
        // "tab_petshome"; then login starts. A signed-in user or an empty tabId skips the check,
        // and the home tab is never redirected.
        Logger.i(TAG, " onTabChanged: " + tabId);
        if (!TextUtils.isEmpty(tabId)) {
            if (null == BaseApplication.getCurrentUserId()) {
                if (tabId.equals(TAB_SPEC_TAG_PROFILE) || tabId.equals(TAB_SPEC_TAG_MESSAGE)
                        || tabId.equals(TAB_SPEC_TAG_DISCOVER) || tabId.equals(TAB_SPEC_TAG_NEW_FEED)) {
                    mTabHost.setCurrentTabByTag(TAB_SPEC_TAG_PETSHOME);
                    startLoginActivity();
                }
            }
        }
        mCurrentTabTag = tabId;
    }

    /**
     * Opens the login screen by its action, passing requestLogin set to true.
     */
    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.putExtra("requestLogin", true);
        intent.setAction("cn.sydatro.tortoise.LOGIN");
        startActivity(intent);
    }

    /**
     * Returns false, so it consumes no touch and each touch still reaches the indicator's normal
     * click handling.
     */
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * 改变tab弹出的图片
     *
     * @param tabTag
     */
    private void changeTabImageStatus(String tabTag) {
        // Sets the selected icon on the tab that matches tabTag and the normal icon on the other
        // three of message, pets home, discover and profile. The new-feed image is never changed,
        // and an empty or unknown tag leaves every icon as it is.
        if (!TextUtils.isEmpty(tabTag)) {
            if (tabTag.equals(TAB_SPEC_TAG_PROFILE)) {
                messageTabImage.setImageResource(R.drawable.icon_tab_message);
                profileTabImage.setImageResource(R.drawable.icon_tab_profile_selected);
                petsHomeTabImage.setImageResource(R.drawable.icon_tab_petshome);
                discoverTabImage.setImageResource(R.drawable.icon_tab_discover);
            } else if (tabTag.equals(TAB_SPEC_TAG_PETSHOME)) {
                messageTabImage.setImageResource(R.drawable.icon_tab_message);
                profileTabImage.setImageResource(R.drawable.icon_tab_profile);
                petsHomeTabImage.setImageResource(R.drawable.icon_tab_petshome_selected);
                discoverTabImage.setImageResource(R.drawable.icon_tab_discover);
            } else if (tabTag.equals(TAB_SPEC_TAG_DISCOVER)) {
                messageTabImage.setImageResource(R.drawable.icon_tab_message);
                profileTabImage.setImageResource(R.drawable.icon_tab_profile);
                petsHomeTabImage.setImageResource(R.drawable.icon_tab_petshome);
                discoverTabImage.setImageResource(R.drawable.icon_tab_discover_selected);
            } else if (tabTag.equals(TAB_SPEC_TAG_MESSAGE)) {
                profileTabImage.setImageResource(R.drawable.icon_tab_profile);
                petsHomeTabImage.setImageResource(R.drawable.icon_tab_petshome);
                discoverTabImage.setImageResource(R.drawable.icon_tab_discover);
                messageTabImage.setImageResource(R.drawable.icon_tab_message_selected);
            }
        }
    }

    /*
     * 按下返回键时回到桌面，而不是退出应用
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean returnValue = false;
        // Only the back key's key-down is handled here: it resolves the default home activity and
        // starts it in a new task, leaving this activity in place, and returnValue stays false.
        // The matching key-up and every other key go through super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            PackageManager localPackageManager = getPackageManager();
            ActivityInfo homeInfo = localPackageManager.resolveActivity(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0).activityInfo;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName localComponentName = new ComponentName(homeInfo.packageName, homeInfo.name);
            intent.setComponent(localComponentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            returnValue = super.dispatchKeyEvent(event);
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void handleStateMessage(Message msg) {
        int messageType = msg.what;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
