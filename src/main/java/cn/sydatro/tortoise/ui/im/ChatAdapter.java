/*
 * Renders a conversation as list rows. Each row inflates one layout holding a left bubble for
 * received messages and a right bubble for sent ones, and shows at most one of them. ChatActivity
 * supplies the message list and the user's own profile through the setters, then calls
 * notifyDataSetChanged. The activity's long-click listener goes on the visible bubble's text view,
 * which is tagged with its MessageBean. Avatars are fetched through PhotoLoader by image id: from
 * the own profile on sent rows and from the message's user on received rows.
 */
package cn.sydatro.tortoise.ui.im;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.utils.DateUtil;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	public PhotoLoader mPhotoLoader;
	private ChatActivity mActivity;
	private View.OnLongClickListener mLongClickListener;
	/**
	 * Holds only the holder of the row currently being bound. Each row keeps its own holder in its
	 * view tag.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Width and height passed to PhotoLoader for every avatar.
	 */
	private final static int FACE_WIDTH = 114;
	private final static int FACE_HEIGHT = 114;
	private List<MessageBean> mMessageList;
	private ProfileInfoModel mMyProfile;

	private static final String TAG = "ChatAdapter";

	public void setProfile(ProfileInfoModel profile) {
		this.mMyProfile = profile;
	}

	public List<MessageBean> getmMessageList() {
		return mMessageList;
	}

	/**
	 * Keeps the caller's list itself, not a copy. Later changes by the caller show after
	 * notifyDataSetChanged.
	 */
	public void setmMessageList(List<MessageBean> mMessageList) {
		this.mMessageList = mMessageList;
	}

	public ChatAdapter(ChatActivity activity, View.OnLongClickListener longListener) {
		this.mActivity = activity;
		this.mLongClickListener = longListener;
		mPhotoLoader = new PhotoLoader(activity, null);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be bound before the first load.
		return (mMessageList == null) ? 0 : mMessageList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return (mMessageList == null) ? null : mMessageList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageBean msg;
		// A row is inflated only when the ListView has none to recycle. Otherwise its holder is
		// taken back from the tag.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflate.inflate(R.layout.chat_list_item, null);
			mViewHolder.leftItemLay = (LinearLayout) convertView
					.findViewById(R.id.chat_item_left_msg);
			mViewHolder.leftHead = (ImageView) convertView
					.findViewById(R.id.chat_item_left_head);
			mViewHolder.leftContent = (TextView) convertView
					.findViewById(R.id.chat_item_left_context);
			mViewHolder.rightItemLay = (RelativeLayout) convertView
					.findViewById(R.id.chat_item_right_msg);
			mViewHolder.rightHead = (ImageView) convertView
					.findViewById(R.id.chat_item_right_head);
			mViewHolder.rightContent = (TextView) convertView
					.findViewById(R.id.chat_item_right_context);
			mViewHolder.rightTime = (TextView) convertView
					.findViewById(R.id.chat_show_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Hides both bubbles and clears the long-click listeners first. A recycled row may still
		// show the other side or carry its previous message's listener.
		mViewHolder.leftItemLay.setVisibility(View.GONE);
		mViewHolder.rightItemLay.setVisibility(View.GONE);
		mViewHolder.rightContent.setOnLongClickListener(null);
		mViewHolder.leftContent.setOnLongClickListener(null);
		if (mMessageList != null) {
			msg = mMessageList.get(position);
			if (msg != null) {
				// A row goes right only when its send-or-receive value equals MESSAGE_SEND. Any
				// other value, null included, goes left.
				if (Constant.MESSAGE_SEND.equals(msg.getSendOrRec())) {
					mViewHolder.rightItemLay.setVisibility(View.VISIBLE);
					mViewHolder.rightContent.setTag(msg);
					mViewHolder.rightContent.setText(msg.getText());
					mViewHolder.rightContent
							.setOnLongClickListener(mLongClickListener);
					// Without a profile or an image id, no photo load starts for this row.
					if (mMyProfile != null) {
						String imgId = mMyProfile.getImgId();
						if (imgId != null) {
							mPhotoLoader.loadPhoto(
									mViewHolder.rightHead,
									new PhotoLoader.PhotoInfo(
											PhotoLoader.FaceType.THUMBNAIL,
											mMyProfile.getUserId(),
											PhotoLoader.FaceSource.Stranger,
											R.drawable.icon_default_avatar,
											"http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
											FACE_WIDTH, FACE_HEIGHT,
											mMyProfile.getUserId()));
						}
					}
				} else {
					mViewHolder.leftItemLay.setVisibility(View.VISIBLE);
					mViewHolder.leftContent.setTag(msg);
					mViewHolder.leftContent
							.setOnLongClickListener(mLongClickListener);
					mViewHolder.leftContent.setText(msg.getText());
					// Without a user or an image id on the message, no photo load starts for this
					// row.
					if (msg.getUser() != null) {
						String imgId = msg.getUser().getImgId();
						if (imgId != null) {
							mPhotoLoader
									.loadPhoto(
											mViewHolder.leftHead,
											new PhotoLoader.PhotoInfo(
													PhotoLoader.FaceType.THUMBNAIL,
													msg.getUserId(),
													PhotoLoader.FaceSource.Stranger,
													R.drawable.icon_default_avatar,
													"http://files.example:8080/italk-ofs/downloadfile?fileId="
															+ imgId,
													FACE_WIDTH, FACE_HEIGHT,
													msg.getUserId()));
						}
					}
				}
				// Writes the time into the rightTime view for sent and received rows alike.
				// DateUtil gets the creation time as a decimal string.
				mViewHolder.rightTime.setText(DateUtil.getComparedTimeByTime(
						String.valueOf(msg.getCreateTm()), "", "昨天"));
				// A new listener is set on each bind and captures this row's message. It opens the
				// friend profile action unless the message's user id is missing or belongs to the
				// current user.
				mViewHolder.leftHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (msg.getUserId() != null
								&& !msg.getUserId().equals(
										BaseApplication.getCurrentUserId())) {
							Intent friendProfileIntent = new Intent(
									"cn.sydatro.tortoise.FRIENDPROFILE");
							friendProfileIntent.putExtra("friendUserId",
									msg.getUserId());
							mActivity.startActivity(friendProfileIntent);
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Views looked up once per inflated row and then reused through the tag.
	 */
	private static class ViewHolder {
		private LinearLayout leftItemLay;
		private ImageView leftHead;
		private TextView leftContent;
		private TextView LeftTime;
		private RelativeLayout rightItemLay;
		private ImageView rightHead;
		private TextView rightContent;
		private TextView rightTime;
	}
}
