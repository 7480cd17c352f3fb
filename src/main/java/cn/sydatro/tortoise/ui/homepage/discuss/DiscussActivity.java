/*
 * Shows the discussion topic list with pull-to-refresh at the top and load-more at the bottom.
 * onCreate first shows cached topics read from the local database, then asks the server for the
 * newest page on a worker thread. Server results come back as state messages to
 * handleStateMessage. The shared isHeadRefresh flag decides whether a result replaces the list or
 * is appended to it, and page is the counter passed to the load-more footer. onCreate's order
 * matters: the logic object must exist before the adapter is built, the list view before the
 * adapter is set, and the pull frame before any state message calls refreshComplete.
 */
package cn.sydatro.tortoise.ui.homepage.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.DiscussMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.common.model.TopicListRespBean;
import cn.sydatro.tortoise.logic.homepage.IDiscussLogic;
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

public class DiscussActivity extends BasicActivity implements View.OnClickListener{

	private static final String TAG = "DiscussActivity";
    /**
     * Message code for mHandler. On this code the handler replaces the adapter contents with the
     * list in msg.obj and resets page.
     */
    private static final int REFRESH_DATA = 1;

    private IDiscussLogic mDiscussLogic;

	private ListView mListView;

	private DiscussListAdapter mDiscussListAdapter;

	private RelativeLayout mDiscussContentLayout;
    private TextView mTitleTextView;
	private View mBackTop;

    /**
     * Page number passed to loadMoreFinish. Each head refresh resets it to 1, and it grows by one
     * after each pull refresh finishes.
     */
    private int page;
    /**
     * Page size for server and database reads. A result shorter than this tells the footer that no
     * more data exists.
     */
    private final int LOAD_COUNT = 20;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * True means the next topic-list result replaces the list; false means it is appended. It is
     * written on both the UI thread and worker threads, and read in handleStateMessage.
     */
    private boolean isHeadRefresh = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    List<TopicBean> topicList = (List<TopicBean>) msg.obj;
                    mDiscussListAdapter.initTopicList(topicList);
                    page = 1;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void handleStateMessage(Message msg) {
        Logger.d(TAG, "handleStateMessage");
        // Called before the switch so that the pull header collapses for every state message,
        // including errors and unrelated codes.
        mPtrFrame.refreshComplete();
        switch (msg.what) {
            case LoginMessageType.LOGIN_SUCCESS_REFRESH:
            Logger.i("dev_trace", "discusslist LOGIN_SUCCESS_REFRESH");
                isHeadRefresh = true;
                // After a login, the first page is reloaded for the user who is now current.
                getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, true);
                break;
            case DiscussMessageType.PUBLISH_TOPIC_COMMENT_SUCCESS:
            case DiscussMessageType.LIKE_PUBLISH_TOPIC_SUCCESS:
                // After a comment or like is published, the list is reloaded from the local
                // database, not from the server.
                refreshData();
                break;
            case DiscussMessageType.GET_TOPIC_LIST_SUCCESS:
                Ret result = (Ret) msg.obj;
                TopicListRespBean responseBean = (TopicListRespBean) result.getObj();
				ResultBean resultBean = responseBean.getResult();
				int retCode = resultBean.getRetCode();
				// A non-zero retCode shows an error toast and leaves the list unchanged.
				if(retCode != 0) {
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				}
				List<TopicBean> topicList = responseBean.getInfos();
                // Example: during load-more, a reply of 7 topics is appended. Since 7 < 20,
                // loadMoreFinish(page, false) marks the end of the list.
                if(isHeadRefresh) {
                    mDiscussListAdapter.initTopicList(topicList);
                    page = 1;
                } else {
                    mDiscussListAdapter.addTopicList(topicList);
                    int size = topicList.size();
                    if(size < LOAD_COUNT) {
                        loadMoreListViewContainer.loadMoreFinish(page, false);
                    }
                }

                break;
            case DiscussMessageType.GET_TOPIC_LIST_ERROR:
            	if(isHeadRefresh) {
            		Toast.makeText(getApplicationContext(), "获取服务器数据失败", Toast.LENGTH_SHORT).show();
            	} else {
            		 // loading more from the server failed: append the next page from the local database
            		 new Thread(){
                         public void run(){
                             isHeadRefresh = false;
                             List<TopicBean> oldTopicList = mDiscussListAdapter.getTopicList();
                             int discussListSize = oldTopicList.size();
                             long createTm = 0;
                             int offset = 0;
                             // The database read starts after the rows already shown. For example,
                             // with 40 topics listed the read starts at offset 40; createTm stays
                             // 0.
                             if(discussListSize != 0) {
                                 offset = discussListSize;
                             }
                             final List<TopicBean> topicList = mDiscussLogic.getTopicListFromDb(LOAD_COUNT, offset, createTm);
                             // The adapter may only be changed on the UI thread, so the database
                             // result is handed back with runOnUiThread.
                             DiscussActivity.this.runOnUiThread(new Runnable() {
                                 public void run() {
                                     mDiscussListAdapter.addTopicList(topicList);
                                     if(topicList.size() < LOAD_COUNT) {
                                         loadMoreListViewContainer.loadMoreFinish(page, false);
                                     }
                                 }
                             });
                         }
                     }.start();
            	}
                break;
            default:
                break;
        }
        // The base class handles the message only after this screen has updated its own state.
        super.handleStateMessage(msg);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_list_activity);
        // Order matters: logic first, because initData builds the adapter with it; initPull before
        // getData, because its reply calls mPtrFrame.refreshComplete.
        initLogics();
		initView();
        initPull();
		initData();
        getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, true);
		loadDisplayView();
	}

	/**
	 * Reloads only the local database copy; it sends no server request.
	 */
	private void refreshData() {
		initLoaclData();
	}

    private void initPull() {

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isHeadRefresh = true;
                getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, isHeadRefresh);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Marks the result as an append. getData then uses the last topic's createTm as
                // the cursor for the next server page.
                isHeadRefresh = false;
                getData(BaseApplication.getCurrentUserId(), "0", LOAD_COUNT, isHeadRefresh);
                Logger.d(TAG, "onFootRefresh in PullToRefreshListView");
            }
        });
        mPtrFrame.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // When a pull refresh finishes, the footer is re-enabled with "has more" set to
                // true, using the current page value; page is incremented afterwards.
                loadMoreListViewContainer.loadMoreFinish(page++, true);
                Logger.d(TAG, "addPtrUIHandler");
            }
        });
    }

    @Override
    protected void initLogics() {
        mDiscussLogic = (IDiscussLogic) getLogicByInterfaceClass(IDiscussLogic.class);
    }

    /**
     * Runs the request on a new thread; the reply arrives later through handleStateMessage. The
     * parameter, not the field, picks the branch. A head refresh asks for the newest topics with
     * cursor 0. A load-more sends the createTm of the last listed topic. If the list is empty, no
     * request is sent.
     */
    private void getData(final String userId, final String oprType, final int count, final boolean isHeadRefresh) {
		new Thread() {
			public void run() {
                if(isHeadRefresh) {
                    mDiscussLogic.getTopicList(userId, oprType, 0, count, isHeadRefresh);
                } else {
                    List<TopicBean> topicList = mDiscussListAdapter.getTopicList();
                    int blogListsize = topicList.size();
                    if(blogListsize != 0) {
                        TopicBean topicBean = topicList.get(blogListsize - 1);
                        long createTm = topicBean.getCreateTm();
                        mDiscussLogic.getTopicList(userId, oprType, createTm, count, isHeadRefresh);
                    }
                }
			}
		}.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, a head refresh through onRefreshBegin is triggered after 100 ms.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
		// The adapter exists only after onCreate's initData, so this guard covers a resume before
		// it is built.
		if (mDiscussListAdapter != null) {
			mDiscussListAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The adapter is created and attached once only. Each call then shows the cached first page
	 * before any server reply.
	 */
	private void initData() {
		if (null == mDiscussListAdapter) {
			mDiscussListAdapter = new DiscussListAdapter(this, mDiscussLogic);
			mListView.setAdapter(mDiscussListAdapter);
		}
		initLoaclData();
	}

	private void initLoaclData() {
		new Thread() {
			public void run() {
                // Setting the flag to true means the next server result replaces this cached page
                // instead of being appended.
                isHeadRefresh = true;
                final int offset = 0;
				final long createTm = 0;
                // Reads the first LOAD_COUNT cached topics, with offset 0 and no time cursor.
                final List<TopicBean> topicList = mDiscussLogic.getTopicListFromDb(LOAD_COUNT, offset, createTm);
                DiscussActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDiscussListAdapter.initTopicList(topicList);
                        page = 1;
                    }
                });
			}
		}.start();
	}
	private void initView() {
		mBackTop = findViewById(R.id.list_back_top);
		mBackTop.setBackgroundResource(R.drawable.sns_list_top_bg);
		ImageView img = (ImageView) findViewById(R.id.list_back_top_img);
		img.setImageResource(R.drawable.icon_back_up);
		mBackTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back-to-top control jumps the list straight to its first row.
				mListView.setSelection(0);
			}
		});
		mListView = (ListView) findViewById(R.id.discuss_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the topic detail screen through an implicit intent action, passing the
				// tapped TopicBean as the "topicBean" extra.
				TopicBean topicBean = (TopicBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent("cn.sydatro.tortoise.discuss.TOPICDETAIL");
				intent.putExtra("topicBean", topicBean);
				startActivity(intent);
			}

		});
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mDiscussContentLayout = (RelativeLayout) findViewById(R.id.discuss_list_layout);
	}

	private void loadDisplayView() {
		// The content layout is made visible only after the views, adapter and first requests are
		// set up.
		mDiscussContentLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
	}
}
