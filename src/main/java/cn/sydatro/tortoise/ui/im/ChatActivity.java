/*
 * Shows a one-to-one conversation with the friend whose id comes in the launching intent, and lets
 * the user send text and copy a message's text. onCreate wires the logic objects, views and
 * adapter. A background thread then reads up to 99 stored messages and the user's own profile and
 * posts REFRESH_DATA, which handleStateMessage hands to ChatAdapter before scrolling to the end. A
 * server fetch runs on create and on each pull-down. Its GET_MESSAGELIST_SUCCESS code stops the
 * pull indicator and reruns the database read. Sending appends the message to the shown list
 * before passing it to the chat logic.
 */
package cn.sydatro.tortoise.ui.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.FusionMessageType.IMMessageType;
import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.im.IChatLogic;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIRefreshCompleteHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and long-click listener. The same long-click listener is handed to
 * ChatAdapter, so a long press on a message bubble opens the copy dialog.
 */
public class ChatActivity extends BasicActivity implements View.OnClickListener,
		View.OnLongClickListener {
	private static final String TAG = "ChatActivity";

	private PtrClassicFrameLayout mRefreshLayout;
	private ChatAdapter mChatAdapter;
	private IChatLogic mChatLogic;
	private IProfileLogic mProfileLogic;
	/**
	 * Written by the refresh thread and by sendMessage, and read by handleStateMessage. The
	 * adapter is given this same list reference, so sendMessage's append shows after
	 * notifyDataSetChanged.
	 */
	private List<MessageBean> mMessageList;

	private ListView mListView;
	/** Titlebar */
	private TextView mTitleTextView;
	private Button mSendBtn;
	private EditText mEditText;

	/**
	 * Stays null when the intent lacks the extra, and the send button then does nothing.
	 */
	private String mFriendUserId;
	/**
	 * Filled on the refresh thread. The adapter uses it for the avatar on sent rows.
	 */
	private ProfileInfoModel mMyProfile;
	/**
	 * May be null. sendMessage then puts empty strings into the outgoing message's user.
	 */
	private ProfileInfoModel mFriendprofile;

	private LinearLayout mBackTop;

	/**
	 * What-code that refreshData posts when its database read finishes.
	 */
	private static final int REFRESH_DATA = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);
		// initLogics and initView must come before initData. refreshData's thread calls mChatLogic
		// and mProfileLogic and queries by mFriendUserId, and the adapter is set on mListView.
		initLogics();
		initView();
		initData();
		// The server fetch starts after initData has already queued the local database load, so
		// cached messages can appear first. Its completion code triggers another
		// database reload.
		mChatLogic.getMessageList(BaseApplication.getCurrentUserId(), mFriendUserId,
				0L, 100);
	}

	private void initData() {
		mChatAdapter = new ChatAdapter(this, this);
		mListView.setAdapter(mChatAdapter);
		refreshData();
	}

	private void initView() {
		if (getIntent() != null) {
			// Read here, before refreshData's thread starts, because that thread queries by this
			// id.
			mFriendUserId = getIntent().getStringExtra("friendUserId");
			mFriendprofile = (ProfileInfoModel) getIntent().getExtras().get(
					"friendProfile");
		}

		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.chat_title);
		mEditText = (EditText) findViewById(R.id.chat_edittext);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mListView = (ListView) findViewById(R.id.message_list);
		mListView.setOnLongClickListener(this);
		mBackTop = (LinearLayout) findViewById(R.id.back);
		mBackTop.setVisibility(View.VISIBLE);
		mBackTop.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		initPull();

	}

	/**
	 * Each call starts a new thread for the database reads. The fields it sets reach the adapter
	 * only when REFRESH_DATA is handled in handleStateMessage.
	 */
	private void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mMessageList = mChatLogic.getMessageListFromDb(
						BaseApplication.getCurrentUserId(), mFriendUserId,
						99);
				mMyProfile = mProfileLogic.queryProfile(BaseApplication
						.getCurrentUserId());
				Message msg = new Message();
				msg.what = REFRESH_DATA;
				sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A pull-down repeats the server fetch made in onCreate. The indicator is stopped when
	 * GET_MESSAGELIST_SUCCESS reaches handleStateMessage.
	 */
	private void initPull() {
		mRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.message_refresh_layout);
		mRefreshLayout.setLastUpdateTimeRelateObject(this);
		mRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mChatLogic.getMessageList(BaseApplication.getCurrentUserId(),
						mFriendUserId, 0L, 100);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when mListView itself can no longer scroll up, checked
				// against the list rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}
		});

		mRefreshLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				Logger.d(TAG, "addPtrUIHandler");

			}
		});
	}

	/**
	 * Builds the outgoing message with the current time and fixed cid, device and title values. It
	 * is marked as sent and read, with success flag "0".
	 */
	private void sendMessage(String content) {
		String friendNickName = "";
		String friendImgId = "";
		if (mFriendprofile != null) {
			friendNickName = mFriendprofile.getNickName();
			friendImgId = mFriendprofile.getImgId();
		}
		MessageBean message = new MessageBean();
		message.setText(content);
		message.setCreateTm(System.currentTimeMillis());
		message.setCid(90);
		message.setDevice("android");
		message.setTitle("Hi");
		message.setFriendUserId(mFriendUserId);

		// The attached user carries the friend's nickname and image. ChatAdapter draws sent rows
		// with mMyProfile, so this user is not read for them.
		UserBean user = new UserBean();
		user.setNickname(friendNickName);
		user.setImgId(friendImgId);
		message.setUser(user);

		message.setSendOrRec(Constant.MESSAGE_SEND);
		message.setReadFlag(Constant.MESSAGE_READ);
		message.setSuccessFlag("0");

		// The list is null until the first database read is applied. Creating it here lets a
		// message sent before then still appear.
		if (mMessageList == null) {
			mMessageList = new ArrayList<MessageBean>();
		}
		mMessageList.add(message);
		mChatAdapter.setmMessageList(mMessageList);
		mChatAdapter.notifyDataSetChanged();
		moveToBottom();

		// The network send comes after the local update, so the message is shown at once whatever
		// the send's outcome.
		mChatLogic.sendMessage(BaseApplication.getCurrentUserId(), message);

		mEditText.setText("");
	}

	private void moveToBottom() {
		if (mListView != null) {
			// Selecting getCount() scrolls the list to its last row.
			mListView.setSelection(mListView.getCount());
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.send_btn:
			String content = mEditText.getText().toString();
			// Blank text or a missing friend id makes the click do nothing.
			if (!StringUtil.isNullOrEmpty(content) && mFriendUserId != null) {
				sendMessage(content);
			}
			break;
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		mChatLogic = (IChatLogic) getLogicByInterfaceClass(IChatLogic.class);
		mProfileLogic = (IProfileLogic) getLogicByInterfaceClass(IProfileLogic.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void handleStateMessage(Message msg) {
		// Runs for every message, before the switch.
		dismissProgressDialog();
		switch (msg.what) {
		case REFRESH_DATA:
			if (mChatAdapter != null) {
				mChatAdapter.setmMessageList(mMessageList);
				if (mMyProfile != null) {
					mChatAdapter.setProfile(mMyProfile);
				}
				mChatAdapter.notifyDataSetChanged();
				moveToBottom();
			}
			break;
		case IMMessageType.GET_MESSAGELIST_SUCCESS: {
			// Stops the pull indicator whether the fetch came from onCreate or a pull. It then
			// rereads the database so fetched messages appear.
			mRefreshLayout.refreshComplete();
			refreshData();
			break;
		}
		}
		super.handleStateMessage(msg);
	}

	@Override
	public boolean onLongClick(View v) {
		if (mChatAdapter != null) {
			MessageBean msg = null;
			// ChatAdapter tags message text views with their MessageBean. For any other view msg
			// stays null, and picking the dialog item then copies nothing.
			if (v.getTag() instanceof MessageBean) {
				msg = (MessageBean) v.getTag();
			}
			showCopyDialog(v.getId(), msg).show();
			return true;
		}
		return false;
	}

	/**
	 * Builds a one-item list dialog. Picking the item puts the message text on the clipboard
	 * through the older text-only ClipboardManager, which is why the deprecation warning is
	 * suppressed.
	 */
	private Dialog showCopyDialog(int position, final MessageBean msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] titleStr = { "复制" };
		builder.setItems(titleStr, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies only when a message was found and the picked entry is the copy label.
				if (msg != null && titleStr[which].equals("复制")) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(msg.getText());
				}
			}
		});
		return builder.create();
	}
}
