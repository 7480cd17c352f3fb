/*
 * Lists the user's conversations, one row per session, and refreshes them from the server.
 * onCreate, a pull-down and LOGIN_SUCCESS_REFRESH each ask the chat logic for all messages. A
 * background thread reads up to 99 sessions from the database and posts REFRESH_DATA, which hands
 * the list to SessionListAdapter. Completion codes from the chat logic stop the pull indicator,
 * and the success codes also rerun that database read.
 */
package cn.sydatro.tortoise.ui.im;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.IMMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.model.SessionModel;
import cn.sydatro.tortoise.logic.im.IChatLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.log.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIRefreshCompleteHandler;

import java.util.List;

public class SessionListActivity extends BasicActivity {
	private static final String TAG = "SessionListActivity";
	/** Titlebar */
	private TextView mTitleTextView;
	private ListView mListView;
	private IChatLogic mChatLogic;
	/**
	 * Written by the refresh thread and handed to the adapter only in handleStateMessage.
	 */
	private List<SessionModel> mSessionList;
	private SessionListAdapter mSessionListAdapter;
	private static final int REFRESH_DATA = 0;
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		initLogics();
		initView();
		// initLogics must come before initData because refreshData's thread calls mChatLogic.
		// initView must come first because the adapter is set on mListView.
		initData();
		// The database read is already queued, so stored sessions can show before the server
		// answers.
		mChatLogic.getAllMessage(BaseApplication.getCurrentUserId(),
				9999999999L, 200);
	}

	@Override
	protected void initLogics() {
		mChatLogic = (IChatLogic) getLogicByInterfaceClass(IChatLogic.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		// Creates and binds the adapter only once, even if initData runs again.
		if (mSessionListAdapter == null) {
			mSessionListAdapter = new SessionListAdapter(this);
			mListView.setAdapter(mSessionListAdapter);
		}
		refreshData();
	}

	/**
	 * Each call starts a new thread. Its result reaches the adapter only when REFRESH_DATA is
	 * handled.
	 */
	private void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSessionList = mChatLogic.getAllSession(
						BaseApplication.getCurrentUserId(),
						99);
				Message msg = new Message();
				msg.what = REFRESH_DATA;
				sendMessage(msg);
			}
		}).start();
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.session_title);
		mListView = (ListView) findViewById(R.id.sns_facebook_list);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Same server call as onCreate. One of the completion codes in handleStateMessage
				// stops the indicator.
				mChatLogic
						.getAllMessage(BaseApplication.getCurrentUserId(),
								9999999999L, 200);
				Logger.d(TAG, "onHeadRefresh in PullToRefreshListView");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows a pull only when mListView can no longer scroll up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}
		});

		mPtrFrame.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				Logger.d(TAG, "addPtrUIHandler");

			}
		});

	}

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_DATA:
			if (mSessionListAdapter != null) {
				mSessionListAdapter.setmSessionList(mSessionList);
				mSessionListAdapter.notifyDataSetChanged();
			}
			break;
		// These completion codes end the pull animation. The two success codes also reload
		// sessions from the database, while the error code only stops the indicator.
		case IMMessageType.SEND_MESSAGE_SUCCESS:
			mPtrFrame.refreshComplete();
			refreshData();
			break;
		case IMMessageType.GET_MESSAGELIST_ERROR:
			mPtrFrame.refreshComplete();
			break;
		// Only restarts the server fetch. The list updates once a success code comes back and
		// triggers refreshData.
		case LoginMessageType.LOGIN_SUCCESS_REFRESH: {
			Logger.i("imdebug", "sessionlist LOGIN_SUCCESS_REFRESH");
			mChatLogic.getAllMessage(BaseApplication.getCurrentUserId(),
					9999999999L, 200);
			break;
		}
		case IMMessageType.GET_MESSAGELIST_SUCCESS: {
			mPtrFrame.refreshComplete();
			refreshData();
			break;
		}
		}
		// Every message is also passed to the base class.
		super.handleStateMessage(msg);
	}

}
