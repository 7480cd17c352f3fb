/*
 * Shows a pull-to-refresh, load-more list of market goods. On creation it fills the list from the
 * local database and also requests the first page through the market logic. Results arrive as
 * state messages in handleStateMessage, which replaces the list after a head refresh and appends
 * after a load-more, steered by the shared isHeadRefresh flag and page counter. A load-more
 * request uses the create time of the last loaded item as its cursor. A failed load-more falls
 * back to reading the next rows from the database, with the current list size as offset. Fetching
 * runs on background threads, and list changes are posted back to the UI thread.
 */
package cn.sydatro.tortoise.ui.homepage.market;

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
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.MarketMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.common.model.GoodsListRespBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.homepage.IMarketLogic;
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

public class FreeMarketActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Message code handled by mHandler, which replaces the list with the message's goods list.
	 */
	private static final int REFRESH_DATA = 1;
	
	private static final String TAG = "FreeMarketActivity";
	private RelativeLayout mMarketContentLayout;
	
	private FreeMarketListAdapter mFreeMarketListAdapter;
	
	private IMarketLogic mMarketLogic;
	private TextView mTitleTextView;
	private ListView mListView;
	private View mBackTop;

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrame;
    
    /**
     * Set to 1 whenever the list is replaced, incremented each time the pull header finishes, and
     * passed to the load-more footer.
     */
    private int page;
    /**
     * True means the next list result replaces the adapter's list, false means it is appended; it
     * is written both from UI callbacks and from worker threads.
     */
    private boolean isHeadRefresh = true;
    
    /**
     * Page size for each request; a returned page shorter than this ends load-more.
     */
    protected static final int LOAD_COUNT = 20;
    
    
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes other than REFRESH_DATA are ignored.
			switch (msg.what) {
				case REFRESH_DATA: {
					List<GoodsBean> goodList = (List<GoodsBean>) msg.obj;
					mFreeMarketListAdapter.initGoodsList(goodList);
    	         	page = 1;
				}
				break;
			}
		}
	};

	@Override
	protected void handleStateMessage(Message msg) {
		Logger.d(TAG, "handleStateMessage");

		//通知刷新完毕，重置头部状态值
		mPtrFrame.refreshComplete();
		
		switch (msg.what) {
			case LoginMessageType.LOGIN_SUCCESS_REFRESH:
			{
				Logger.i("liuguangwu", "discusslist LOGIN_SUCCESS_REFRESH");
				isHeadRefresh = true;
				getData(BaseApplication.getCurrentUserId(),"0", LOAD_COUNT, true);
			}
			break;
			// After a comment or a like succeeds, the list is reloaded from the local database
			// rather than from the server.
			case MarketMessageType.PUBLISH_GOODS_COMMENT_SUCCESS:
			case MarketMessageType.LIKE_PUBLISH_GOODS_SUCCESS: {
				refreshData();
			}
		    break;
			case MarketMessageType.GET_GOODS_LIST_SUCCESS: {
				// msg.obj is a Ret wrapping a GoodsListRespBean, and a retCode of 0 means success.
				Ret result = (Ret)msg.obj;
				GoodsListRespBean responseBean = (GoodsListRespBean)result.getObj();
				ResultBean resultBean = responseBean.getResult();
				int retCode = resultBean.getRetCode();
				if (retCode == 0) {
					List<GoodsBean> goodsList = responseBean.getInfos();
					if (isHeadRefresh) {//refresh
						mFreeMarketListAdapter.initGoodsList(goodsList);
    	         	    page = 1;
					} else {
					    mFreeMarketListAdapter.addGoodsList(goodsList);
					    // For example, 20 requested and 7 returned tells the footer that no more
					    // data exists; a full page of 20 leaves load-more enabled.
					    if (goodsList.size() < LOAD_COUNT) {
		                    loadMoreListViewContainer.loadMoreFinish(page, false);
					    }
					}
				} else {
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		    break;
		    case MarketMessageType.GET_GOODS_LIST_ERROR: {
		    	// A failed head refresh only shows a toast and keeps the current list.
		    	if (isHeadRefresh) {
                    Toast.makeText(getApplicationContext(), "获取服务器数据失败", Toast.LENGTH_SHORT).show();
		    	} else {
		    	    //load more
		    		new Thread() {
		    			public void run() {
		    				
		    				isHeadRefresh = false;
		    				List<GoodsBean> oldGoodsList = mFreeMarketListAdapter.getGoodsList();
		    				int oldGoodsListSize = oldGoodsList.size();
                            
                            // The offset equals the number of goods already shown, so with 40
                            // loaded, rows from offset 40 are read, up to LOAD_COUNT of them; a
                            // cursor time of 0 is passed.
                            int offset = 0;
                            long createTm = 0;
                            if (oldGoodsListSize != 0) {
                            	offset = oldGoodsListSize;
                            }
                            final List<GoodsBean> goodsList = mMarketLogic.getGoodsListFromDb(LOAD_COUNT, offset, createTm);
                           
                            // The adapter is changed only on the UI thread; the database read
                            // stays on the worker thread.
                            runOnUiThread(new Runnable() {
								public void run() {
									mFreeMarketListAdapter.addGoodsList(goodsList);
	                                if (goodsList.size() < LOAD_COUNT) {
	                                    loadMoreListViewContainer.loadMoreFinish(page, false);
	                                }
	                                
								}
							});
		    			};
		    		}.start();
		    	}
		    }
		    break;
		}
		// The base class handles every message after this switch.
		super.handleStateMessage(msg);
	}
    
    private void refreshData() {
        initLocalData();
    }
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.free_market_activity);
		// Order matters: the logic must exist before initData builds the adapter with it, and
		// initView must run before initData because the adapter is set on mListView.
		initLogics();
		initView();
        initPull();
		initData();

		// First network request: oprType "0" with a cursor of 0 asks for the newest page.
		getData(BaseApplication.getCurrentUserId(),"0", LOAD_COUNT, true);
		loadDisplayView();
	}
	
	private void initPull() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                
                isHeadRefresh = true;
                
                getData(BaseApplication.getCurrentUserId(),"0", LOAD_COUNT, isHeadRefresh);
            }
            
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });  
        

        // Setup load more footer
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more clears the flag so that the result is appended; getData then takes the
                // last item's create time as its cursor.
                isHeadRefresh = false;

                getData(BaseApplication.getCurrentUserId(),"0", LOAD_COUNT, isHeadRefresh);
                Logger.d(TAG,"onFootRefresh in PullToRefreshListView");
            }
        });
        
        mPtrFrame.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            	// Post-increment: the footer gets the current page and then page grows, so page 1
            	// calls loadMoreFinish(1, true) and leaves page at 2.
            	loadMoreListViewContainer.loadMoreFinish(page++, true);
                Logger.d(TAG,"addPtrUIHandler");
            }
        });
    }
    
    @Override
    protected void initLogics() {
        mMarketLogic = (IMarketLogic) getLogicByInterfaceClass(IMarketLogic.class);
    }
    
    /**
     * The isHeadRefresh parameter shadows the field, so the worker thread uses the value from call
     * time even if the field changes later. Nothing is returned here; list results are handled in
     * handleStateMessage.
     */
    private void getData(final String userId, final String oprType, final int count, final boolean isHeadRefresh) {
    	
    	new Thread() {
			public void run() {
				if (isHeadRefresh) {
		    		mMarketLogic.getGoodsList(userId, oprType,0, count, isHeadRefresh);
		    	} else {
		    		//加载更多
		    		List<GoodsBean> goodsList = mFreeMarketListAdapter.getGoodsList();
                    int blogListsize = goodsList.size();
                    // With an empty list there is no last item to use as cursor, so no request is
                    // sent.
                    if (blogListsize != 0) {
                    	mMarketLogic.getGoodsList(userId, oprType, goodsList.get(blogListsize - 1).getCreateTm(), count, isHeadRefresh);
                    }
		    	}
			};
		}.start();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Triggers the pull-to-refresh header programmatically after a 100 ms delay each time the
		// screen resumes.
		mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
		// Redraws rows already loaded without fetching, for example after returning from a detail
		// screen.
		if (mFreeMarketListAdapter != null) {
			mFreeMarketListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		
		// The adapter is created and attached only once; later calls just reload local data.
		if (mFreeMarketListAdapter == null) {
			mFreeMarketListAdapter = new FreeMarketListAdapter(this, mMarketLogic);
			mListView.setAdapter(mFreeMarketListAdapter);
		}
		initLocalData();
	}
	
	/**
	 * Reads the first LOAD_COUNT goods from the database at offset 0 on a worker thread, then
	 * replaces the list and resets page on the UI thread.
	 */
	private void initLocalData() {
		new Thread() {
			public void run() {
				isHeadRefresh = true;
			    final List<GoodsBean> goodsList = mMarketLogic.getGoodsListFromDb(LOAD_COUNT, 0, 0);
	            runOnUiThread(new Runnable() {
					public void run() {
						mFreeMarketListAdapter.initGoodsList(goodsList);
	                    page = 1;
					}
				});
			};
		}.start();
    }
	
	private void initView() {
		mBackTop = findViewById(R.id.list_back_top);
		mBackTop.setBackgroundResource(R.drawable.sns_list_top_bg);
		final ImageView bkgImg = (ImageView) findViewById(R.id.list_back_top_img);
		bkgImg.setImageResource(R.drawable.icon_back_up);
		mBackTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back-to-top button jumps straight to the first row.
				mListView.setSelection(0);
			}
		});

		mListView = (ListView)findViewById(R.id.free_market_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	 // The clicked goods item goes to the detail screen as the "goodsBean" extra, sent
		    	 // through an implicit action.
		    	 GoodsBean goodsBean = (GoodsBean) parent.getAdapter().getItem(position);
		    	 Logger.i(TAG, " onItemClick goodsBean getUserId: " + goodsBean.getUserId());
		    	 Intent intent = new Intent("cn.sydatro.tortoise.freemarket.GOODSDETAIL");
			     intent.putExtra("goodsBean", goodsBean);
			     startActivity(intent);
		     }
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mMarketContentLayout = (RelativeLayout)findViewById(R.id.market_content_layout);
	}
	
	/**
     * 显示市场内容布局
     */
    private void loadDisplayView() {
    	// Shows the content layout once the first request has been started.
    	mMarketContentLayout.setVisibility(View.VISIBLE);
    }

	@Override
	public void onClick(View v) {
	}
}
