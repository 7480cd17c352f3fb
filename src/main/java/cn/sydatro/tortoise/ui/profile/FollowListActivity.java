/*
 * Shows a user's following list or followers list, loaded from the local database or from the
 * server. Intent extras choose the list type and whether it belongs to a friend. For the user's
 * own list, rows are read from the database on a worker thread and REFRESH_DATA is posted to the
 * UI handler, which hands them to the adapter. The logic is also asked to query the server. A
 * query success then triggers a second database read for the user's own list, or places the server
 * rows directly into the list for a friend. Follow and unfollow successes reload the list the same
 * way.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FollowListActivity extends BasicActivity implements View.OnClickListener{
	/** 列表listview **/
	private ListView mListView;
	/** 列表数据填充适配器 **/
	private FollowListAdapter mFollowListAdapter;
	/** 列表数据 **/
	private List<ProfileInfoModel> mProfileList;
	/**
	 * True shows the accounts being followed; false shows the followers. Both the titles and the
	 * adapter's follow button depend on it.
	 */
	private boolean mIsFollowing = false;
	/** 刷新数据消息 **/
	private static final int REFRESH_DATA = 1;
	/** 列表个人logic **/
	private IProfileLogic mProfileLogic;
	/** 是否是查看好友的关注或粉丝列表 **/
	private boolean mIsFriendFollow = false;
	/** 查看的好友用户ID **/
	private String mFriendUserId = null;
    /** 标题信息 **/
    private TextView mTitleTextView;
    /** 顶部返回按钮 **/
    private LinearLayout backBtn;
    /** 搜索布局 **/
    private LinearLayout searchLay;
    
	@Override
	protected void initLogics() {
		mProfileLogic = (IProfileLogic) super.getLogicByInterfaceClass(IProfileLogic.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_list);
		initView();
		initData();
	}
	
	private void initView() {
		Intent intent = getIntent();
		if(null != intent) {
			// Missing extras default to false, so the user's own followers list is shown;
			// friendUserId stays null when it is absent.
			mIsFollowing = intent.getBooleanExtra("isFollowing", false);
			mIsFriendFollow = intent.getBooleanExtra("isFriendFollow",false);
			mFriendUserId = intent.getStringExtra("friendUserId");
		}

        mTitleTextView = (TextView) findViewById(R.id.title_textView);
        backBtn = (LinearLayout) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        
		mListView = (ListView) findViewById(R.id.follow_listview);
		searchLay = (LinearLayout) findViewById(R.id.search_lay);
		
		// The search bar is hidden in both branches; only the title differs.
		if(mIsFollowing) {
			mTitleTextView.setText(R.string.me_concern_txt);
			searchLay.setVisibility(View.GONE);
		}else {
			mTitleTextView.setText(R.string.me_fans_txt);
			searchLay.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		
		// initData runs again after follow changes on a friend's list, so the adapter is created
		// and attached only once.
		if(null == mFollowListAdapter) {
			mFollowListAdapter = new FollowListAdapter(this,mProfileLogic);
			mListView.setAdapter(mFollowListAdapter);
		}
		// A friend's list skips the local read and waits for the server result.
		if(!mIsFriendFollow){
			refreshData();
		}
		// For example, a friend's following list queries mFriendUserId with the friend flag true,
		// while the user's own list queries the current user with the flag false.
		String userId = mIsFriendFollow ? mFriendUserId : BaseApplication.getCurrentUserId();
		if(mIsFollowing) {
			mProfileLogic.getFollowing(userId,mIsFriendFollow);
		}else {
			mProfileLogic.getFollowers(userId,mIsFriendFollow);
		}
	}
	
    private void refreshData() {
        // The database read runs off the UI thread. The rows go through the mProfileList field,
        // and REFRESH_DATA brings the update back through handleStateMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	if(mIsFollowing) {
            		mProfileList = mProfileLogic.getFollowingFromDb();
            	}else {
            		mProfileList = mProfileLogic.getFollowersFromDb();
            	}
                
                Message msg = new Message();
                msg.what = REFRESH_DATA;
                sendMessage(msg);
            }
        }).start();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
    protected void handleStateMessage(Message msg) {

        switch (msg.what) {

            case REFRESH_DATA:
                // A null list from the database means there are no rows.
                if (null == mProfileList) {
                    mProfileList = new ArrayList<ProfileInfoModel>();
                }

                if (null != mFollowListAdapter) {
                	// The mode is set before the list so each row knows whether to offer a follow
                	// button.
                	mFollowListAdapter.setmIsFollowing(mIsFollowing);
                    mFollowListAdapter.setmProfileList(mProfileList);
                    // 通知listview更新数据
                    mFollowListAdapter.notifyDataSetChanged();
                } else {
                    // Without an adapter nothing is shown, and the base handler is skipped.
                    return;
                }
                break;
            // After a follow succeeds the list is read again (a friend's from the server) so the
            // button states match.
            case ProfileMessageType.FOLLOW_FRIEND_SUCCESS:
            case ProfileMessageType.UNFOLLOW_FRIEND_SUCCESS:{
            	Logger.i("tortoise_dev", "FOLLOW_FRIEND_SUCCESS");
            	if (mIsFriendFollow) initData(); else refreshData();
            	break;
            }
            case ProfileMessageType.QUERY_FOLLOWING_SUCCESS:
            		// For a friend's following list the server result is shown directly instead of
            		// the local database, and the base handler is skipped.
            		if(mIsFriendFollow && mIsFollowing) {
            			// The rows go through REFRESH_DATA rather than straight to the adapter, so
            			// a null result still becomes an empty list.
            			Ret<Object> result = (Ret)msg.obj;
            			mProfileList = (List<ProfileInfoModel>) result.getObj();
                        Message msg1 = new Message();
                        msg1.what = REFRESH_DATA;
                        sendMessage(msg1);
            			return;
            			
            		}else if(mIsFollowing) {
            			// For the user's own following list the server query has finished, so the
            			// rows are read again from the database. A following result that arrives
            			// while followers are shown is ignored.
            			refreshData();
            		}
            	break;
            case ProfileMessageType.QUERY_FOLLOWER_SUCCESS:
        		// This mirrors the following case for the followers list: a friend's rows come
        		// from the message, and the user's own rows are read again from the database.
        		if(mIsFriendFollow && !mIsFollowing) {
        			Ret<Object> result = (Ret)msg.obj;
        			mProfileList = (List<ProfileInfoModel>) result.getObj();
                    Message msg1 = new Message();
                    msg1.what = REFRESH_DATA;
                    sendMessage(msg1);
        			return;
        			
        		}else if(!mIsFollowing) {
        			refreshData();
        		}
            	break;
            default:
                break;
        }

        super.handleStateMessage(msg);
    }

}
