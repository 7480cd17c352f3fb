/*
 * Shows the blog feed with pull-to-refresh at the top and load-more at the bottom. Rows stored
 * locally are shown first and after a comment or a like. Server fetches go through IBlogLogic on
 * background threads, and handleStateMessage gets their results as messages. The isHeadRefresh
 * field, shared by the UI and worker threads, decides whether a result replaces the list or is
 * appended. page counts load-more rounds, is reset to 1 on each full replacement and is passed to
 * loadMoreFinish.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.BlogMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.BlogListRespBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.log.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIRefreshCompleteHandler;
import in.srain.cube.views.ptr.loadmore.LoadMoreContainer;
import in.srain.cube.views.ptr.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.loadmore.LoadMoreListViewContainer;

import java.util.List;

public class BlogFeedListActivity extends BasicActivity {

    private ListView mListView;

    private BlogFeedListAdapter mBlogFeedListAdapter;

    private RelativeLayout mSnsFeedLayout;

    private TextView mTitleTextView;

    private IBlogLogic mBlogLogic;

    private static final String TAG = "BlogFeedListActivity";

    // 静态常量
    private static final int REFRESH_DATA = 1;

    private View mBackTop;

    private LinearLayout mSnsGuideLayout;

    /**
     * Created on the thread that builds the activity, so messages run on the UI thread;
     * REFRESH_DATA replaces the whole list with the message's object and resets the page count.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    List<BlogBean> blogList = (List<BlogBean>) msg.obj;
                    mBlogFeedListAdapter.initBlogList(blogList);
                    page = 1;
                    break;
                default:
                    break;
            }
        }
    };

    private PtrClassicFrameLayout mPtrFrame;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Set to 1 whenever the list is fully replaced, and raised by one each time a refresh
     * finishes.
     */
    private int page;

    private final int LOAD_COUNT = 20;

    /**
     * Written by the UI callbacks and by worker threads, and read when a server result arrives, so
     * a reply is handled by the latest value rather than the one in force when it was requested.
     */
    private boolean isHeadRefresh = true;

    @Override
    protected void handleStateMessage(Message msg) {

        Logger.d(TAG, "handleStateMessage");

        // Runs first for every message so the pull header is released whatever the outcome.
        mPtrFrame.refreshComplete();

        switch (msg.what) {

            // 服务器同步失败
            case BlogMessageType.GET_BLOG_LIST_ERROR:
                // A failed pull-down only shows a toast, while a failed load-more falls back to
                // the next rows from the local database.
                if (isHeadRefresh) {
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败", Toast.LENGTH_SHORT).show();
                }
                else {
                    new Thread() {

                        @Override
                        public void run() {

                            isHeadRefresh = false;

                            List<BlogBean> oldBlogList = mBlogFeedListAdapter.getmBlogList();

                            int blogListsize = oldBlogList.size();
                            long createTm = 0;

                            // Passes the batch size, how many rows are already shown and a time of
                            // 0.
                            final List<BlogBean> blogList = mBlogLogic.getBlogFeedListFromDb(LOAD_COUNT,
                                    blogListsize, createTm);

                            // The adapter must change on the UI thread, hence runOnUiThread after
                            // the database read in the worker.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mBlogFeedListAdapter.addBlogList(blogList);

                                    // A short batch, such as 12 rows for a request of 20, is
                                    // reported with false, where the refresh-complete handler
                                    // passes true.
                                    if (blogList.size() < LOAD_COUNT) {
                                        loadMoreListViewContainer.loadMoreFinish(page, false);
                                    }

                                }

                            });

                        };
                    }.start();

                }

                break;

            // 登录成功后刷新
            case LoginMessageType.LOGIN_SUCCESS_REFRESH:
                Logger.i("devuser", "blogfeedlist LOGIN_SUCCESS_REFRESH");
                isHeadRefresh = true;
                getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, true);
                break;

            // 服务器返回的动态列表
            case BlogMessageType.GET_BLOG_LIST_SUCCESS:
                // The result is unwrapped as Ret, then BlogListRespBean, then its ResultBean; a
                // return code of 0 means success, and any other code shows a toast and leaves the
                // list unchanged.
                Ret result = (Ret) msg.obj;
                BlogListRespBean responseBean = (BlogListRespBean) result.getObj();
                ResultBean resultBean = responseBean.getResult();
                int retCode = resultBean.getRetCode();

                if (retCode == 0) {
                    List<BlogBean> blogList = responseBean.getInfos();
                    // A head refresh replaces the list and resets the page to 1; load-more appends
                    // instead.
                    if (isHeadRefresh) {
                        mBlogFeedListAdapter.initBlogList(blogList);
                        page = 1;
                    }
                    else {
                        mBlogFeedListAdapter.addBlogList(blogList);

                        if (blogList.size() < LOAD_COUNT) {
                            loadMoreListViewContainer.loadMoreFinish(page, false);
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();

                }

                break;

            // After a comment or a like, the list is reloaded from the local database, not from
            // the server.
            case BlogMessageType.PUBLISH_BLOG_COMMENT_SUCCESS:
            case BlogMessageType.LIKE_PUBLISH_BLOG_SUCCESS:
                refreshData();
                break;
        }

        // The base class handles every message after this switch, including types not listed here.
        super.handleStateMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_feed_list);

        // Order matters: the adapter made in initData needs mBlogLogic and mListView, and
        // handleStateMessage calls mPtrFrame, so the pull frame must exist before any server reply
        // can come in.
        initLogics();

        initView();

        initPull();

        initData();

        // After the local rows are queued, the first server page is requested.
        getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, true);

        loadDisplayView();

    }

    private void initPull() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // 下拉刷新：header展示时间信息
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // 下拉刷新：头时获取数据
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isHeadRefresh = true;
                
                getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, isHeadRefresh);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

        loadMoreListViewContainer.useDefaultHeader();

        // 设置加载事件
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Clears the flag before the request so the reply is appended, not used as a
                // replacement.
                isHeadRefresh = false;

                getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, isHeadRefresh);

                Logger.d(TAG, "onFootRefresh in PullToRefreshListView");
            }

        });
        
        // 上拉或下拉刷数据后应调用的操作
        mPtrFrame.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            	// Passes the current page and then increments it; after a replacement that set
            	// page to 1, this passes 1 and leaves 2.
            	loadMoreListViewContainer.loadMoreFinish(page++, true);
                Logger.d(TAG, "addPtrUIHandler");
            }
        });
    }

    @Override
    protected void initLogics() {
        mBlogLogic = (IBlogLogic) getLogicByInterfaceClass(IBlogLogic.class);
    }

    /**
     * Runs the request on a new thread each call. The parameter isHeadRefresh hides the field, so
     * the mode is fixed when the thread is made. A head refresh asks from time 0; load-more passes
     * the creation time of the last shown row as the point to continue from. With an empty list
     * load-more sends no request at all.
     */
    private void getData(final String userId, final String oprType, final int count,
            final boolean isHeadRefresh) {

        new Thread() {

            @Override
            public void run() {
                if (isHeadRefresh) {
                    mBlogLogic.getBlogFeedList(userId, oprType, 0, count, isHeadRefresh);
                }
                else {
                    List<BlogBean> oldBlogList = mBlogFeedListAdapter.getmBlogList();
                    
                    int blogListsize = oldBlogList.size();
                    if (blogListsize != 0) {
                        mBlogLogic.getBlogFeedList(userId, oprType,
                                oldBlogList.get(blogListsize - 1).getCreateTm(), count, isHeadRefresh);
                        
                    }
                }
            }
        }.start();
        

    }

    /**
     * Reloads only the local rows; no server request is made.
     */
    private void refreshData() {
        initLocalData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts an automatic pull-to-refresh 100 ms after each resume, so returning to the screen
        // also fetches from the server; posting on the view runs it on the UI thread.
        mPtrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

        // Redraws the rows in case shown data changed while the screen was away.
        if (mBlogFeedListAdapter != null) {
            mBlogFeedListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The adapter is made and attached only once, even if this runs again.
        if (mBlogFeedListAdapter == null) {
            mBlogFeedListAdapter = new BlogFeedListAdapter(this, mBlogLogic);
            mListView.setAdapter(mBlogFeedListAdapter);
        }

        initLocalData();
    }

    /**
     * Reads the first 20 rows from the local database off the UI thread, then replaces the list
     * and resets the page to 1 on the UI thread; it also sets isHeadRefresh from the worker
     * thread.
     */
    private void initLocalData() {
        new Thread() {

            @Override
            public void run() {
            	
            	isHeadRefresh = true;

                final List<BlogBean> blogList = mBlogLogic.getBlogFeedListFromDb(LOAD_COUNT, 0, 0);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mBlogFeedListAdapter.initBlogList(blogList);
                        page = 1;
                    }
                });
            }
        }.start();

    }

    private void initView() {
    	
        mBackTop = findViewById(R.id.sns_back_top);

        mBackTop.setBackgroundResource(R.drawable.sns_list_top_bg);
        ImageView mBackTopImg = (ImageView) findViewById(R.id.sns_back_top_img);
        mBackTopImg.setImageResource(R.drawable.icon_back_up);
        // Tapping the back-to-top control jumps straight to the first row, without scrolling.
        mBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
            }
        });

        mListView = (ListView) findViewById(R.id.sns_facebook_list);

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's BlogBean is put into the intent as an extra, so it has to be
                // Serializable or Parcelable for this putExtra call; the detail screen is opened
                // by an implicit action.
                BlogBean blogBean = (BlogBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent("cn.sydatro.tortoise.BLOG_FEED_DETAIL_ACTIVITY");
                intent.putExtra("blogBean", blogBean);
                startActivity(intent);
                
            }
        });

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSnsFeedLayout = (RelativeLayout) findViewById(R.id.sns_feed_layout);
        mSnsGuideLayout = (LinearLayout) findViewById(R.id.sns_guid_layout);
    }

    /**
     * Makes the feed layout visible once setup in onCreate is done.
     */
    private void loadDisplayView() {

        mSnsFeedLayout.setVisibility(View.VISIBLE);

    }

}
