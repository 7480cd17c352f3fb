/*
 * Binds each SessionModel to a row showing the friend's nickname, the latest message text, its
 * time formatted by DateUtil, and an avatar. Tapping the row starts the NEW_MESSAGE action with
 * friendUserId and friendProfile extras, the names ChatActivity reads. The profile is built from
 * the session. Tapping the avatar opens the friend profile action unless the id is missing or is
 * the current user's. SessionListActivity sets the list and calls notifyDataSetChanged.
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
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.common.model.SessionModel;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.StringUtil;

import java.util.List;

public class SessionListAdapter extends BaseAdapter {
	public PhotoLoader mPhotoLoader;
	private SessionListActivity mActivity;
	/**
	 * Holds only the holder of the row currently being bound. Each row keeps its own holder in its
	 * view tag.
	 */
	private ViewHolder mViewHolder;
	private List<SessionModel> mSessionList;
	private final static int FACE_WIDTH = 114;
	private final static int FACE_HEIGHT = 114;

	public List<SessionModel> getmSessionList() {
		return mSessionList;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setmSessionList(List<SessionModel> mSessionList) {
		this.mSessionList = mSessionList;
	}

	private static final String TAG = "SessionListAdapter";

	public SessionListAdapter(SessionListActivity activity) {
		this.mActivity = activity;
		mPhotoLoader = new PhotoLoader(activity, null);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be bound before the first load.
		return (mSessionList == null) ? 0 : mSessionList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return (mSessionList == null) ? null : mSessionList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SessionModel session;
		// A row is inflated only when the ListView has none to recycle. Otherwise its holder is
		// taken back from the tag.
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflate.inflate(R.layout.session_list_item, null);
			mViewHolder.itemLay = (LinearLayout) convertView
					.findViewById(R.id.session_item_lay);
			mViewHolder.head = (ImageView) convertView
					.findViewById(R.id.sns_head);
			mViewHolder.displayName = (TextView) convertView
					.findViewById(R.id.sns_displayname);
			mViewHolder.time = (TextView) convertView
					.findViewById(R.id.sns_time);
			mViewHolder.message = (TextView) convertView
					.findViewById(R.id.sns_msg);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Replaces the avatar listener with one that does nothing. A recycled row whose session is
		// null then no longer opens the previous session's profile.
		mViewHolder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		if (mSessionList != null) {
			session = mSessionList.get(position);
			if (session != null) {
				mViewHolder.displayName.setText(session.getFriendNickname());
				mViewHolder.time.setText(session.getLatestStamptime());
				mViewHolder.time
						.setText(DateUtil.getComparedTimeByTime(
								session.getLatestStamptime(), "", "昨天"));
				// The message view is made visible on every bind, so a recycled row never stays
				// hidden.
				mViewHolder.message.setText(session.getLatestMsgContent());
				mViewHolder.message.setVisibility(View.VISIBLE);
				String imgId = session.getFriendImgId();
				// Avatars load only for a non-empty image id. Otherwise the row shows the default
				// avatar, not whatever image a recycled row had.
				if (!StringUtil.isNullOrEmpty(imgId)) {
					mPhotoLoader.loadPhoto(mViewHolder.head,
							new PhotoLoader.PhotoInfo(
									PhotoLoader.FaceType.THUMBNAIL,
									session.getFriendUserId(),
									PhotoLoader.FaceSource.Stranger,
									R.drawable.icon_default_avatar,
									"http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
									FACE_WIDTH, FACE_HEIGHT, session
											.getFriendUserId()));
				} else {
					mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
				}
				mViewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Built at click time from the captured session. It carries id, nickname
						// and image id, so the started screen receives the friend's details along
						// with the id.
						ProfileInfoModel profile = new ProfileInfoModel();
						profile.setUserId(session.getFriendUserId());
						profile.setNickName(session.getFriendNickname());
						profile.setImgId(session.getFriendImgId());
						Intent i = new Intent();
						i.setAction("cn.sydatro.tortoise.NEW_MESSAGE");
						i.putExtra("friendUserId", session.getFriendUserId());
						i.putExtra("friendProfile", profile);
						mActivity.startActivity(i);
					}
				});
				mViewHolder.head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does nothing for a missing id or for the current user's own id.
						if (session.getFriendUserId() != null && !session.getFriendUserId().equals(
										BaseApplication.getCurrentUserId())) {
							Intent friendProfileIntent = new Intent(
								"cn.sydatro.tortoise.FRIENDPROFILE");
							friendProfileIntent.putExtra("friendUserId",
								session.getFriendUserId());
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
		private LinearLayout itemLay;
		private ImageView head;
		private TextView displayName;
		private TextView time;
		private TextView message;
	}
}
