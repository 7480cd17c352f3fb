/*
 * Binds ProfileInfoModel rows into recycled list items that show a name, a signature, an avatar
 * and an optional follow button. The owning activity sets the list mode and the rows through
 * setters and then calls notifyDataSetChanged. A follow tap goes to the profile logic, and the
 * activity's handler reloads the list on a follow success message. A row tap opens the user's own
 * profile tab or the friend's profile.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.utils.StringUtil;

import java.util.List;

public class FollowListAdapter extends BaseAdapter {

	private static final String TAG = "FollowListAdapter";

	public List<ProfileInfoModel> mProfileList;
	private FollowListActivity mActivity;
	public PhotoLoader mPhotoLoader;

	/**
	 * Requested width and height for avatar thumbnails, passed to PhotoLoader.
	 */
	private static final int FACE_WIDTH = 150;
	private static final int FACE_HEIGHT = 150;
	private ViewHolder mViewHolder;
	private boolean mIsFollowing = false;
	private IProfileLogic mProfileLogic;

	public FollowListAdapter(FollowListActivity activity, IProfileLogic profilelogic) {
		mActivity = activity;
		mPhotoLoader = new PhotoLoader(activity, null);
		mProfileLogic = profilelogic;
	}
	
	/**
	 * Same as the other constructor, but with an initial row list.
	 */
	public FollowListAdapter(FollowListActivity activity, List<ProfileInfoModel> profileList,IProfileLogic profilelogic) {
		mActivity = activity;
		mProfileList = profileList;
		mPhotoLoader = new PhotoLoader(activity, null);
		mProfileLogic = profilelogic;
	}
	

	public List<ProfileInfoModel> getmProfileList() {
		return mProfileList;
	}

	public void setmProfileList(List<ProfileInfoModel> mProfileList) {
		this.mProfileList = mProfileList;
	}

	public void setmIsFollowing(boolean mIsFollowing) {
		this.mIsFollowing = mIsFollowing;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for rows before a list is set.
		return mProfileList == null ? 0 : mProfileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProfileList == null ? null : mProfileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each inflated row keeps its child views in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if(convertView == null){
			LayoutInflater inflate = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			mViewHolder = new ViewHolder();
			convertView = inflate.inflate(R.layout.follow_list_item, null);
			
			mViewHolder.itemLay = (LinearLayout) convertView.findViewById(R.id.follow_item_lay);
			mViewHolder.head = (ImageView) convertView.findViewById(R.id.follow_head);
			mViewHolder.displayNameTv = (TextView) convertView.findViewById(R.id.follow_displayname);
			mViewHolder.followBtn = (Button) convertView.findViewById(R.id.follow_btn);
			mViewHolder.followSignTv = (TextView) convertView.findViewById(R.id.follow_sign_tv);
			convertView.setTag(mViewHolder);
			
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// Null entries are allowed; their fields keep empty defaults and show the fallback name.
		final ProfileInfoModel profile = mProfileList.get(position);
		String displayName = "";
		String imgId = "";
		String friendType = "";
		String userId = "";
		String signature = "";
		
		if(null != profile) {
			displayName = profile.getNickName();
			signature = profile.getSignature();
			imgId = profile.getImgId();
			friendType = profile.getFriendType();
			userId = profile.getUserId();
		}
		

		// Rows without a nickname show a fixed fallback name instead.
		if(!StringUtil.isNullOrEmpty(displayName)){
			mViewHolder.displayNameTv.setText(displayName);
		}else {
			mViewHolder.displayNameTv.setText("\u5c0f\u9f9f\u5feb\u8dd1 ");
		}
		
		// The second line shows the signature; it is blank when there is none.
		if(!StringUtil.isNullOrEmpty(signature)){
			mViewHolder.followSignTv.setText(signature);
		}else {
			mViewHolder.followSignTv.setText("");
		}
		
		mViewHolder.followSignTv.setVisibility(View.VISIBLE);
		
		// The button appears only on the followers list and never on the current user's own row; a
		// null userId counts as another user. Example: on a followers list, a row for another user
		// shows it, and the user's own row hides it.
		if(!mIsFollowing && (null == userId || !userId.equals(BaseApplication.getCurrentUserId()))) {
			mViewHolder.followBtn.setVisibility(View.VISIBLE);
			// Mutual follows show a label with no action. The listener is cleared because a
			// recycled row may still hold a follow listener from an earlier position.
			if (Constant.FRIENDTYPE_BOTH.equals(friendType)){
				mViewHolder.followBtn.setText("互相关注");
				mViewHolder.followBtn.setOnClickListener(null);
			}else{
				mViewHolder.followBtn.setText(R.string.follow_btn_txt);
				// The listener captures this position's profile, so the request targets the row as
				// it was bound.
				mViewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mProfileLogic.followFriend(BaseApplication.getCurrentUserId(), 
								profile.getUserId(),profile);
					}
				});
				
			}
		}else {
			mViewHolder.followBtn.setVisibility(View.GONE);
		}

		// Rows with no image ID skip loading and show the default avatar, so a recycled row does not
		// keep the previous row's picture.
		if (!StringUtil.isNullOrEmpty(imgId)) {
	        
	        // Loads a thumbnail keyed by the row's userId, with the default avatar as placeholder;
	        // the download address ends with imgId as the file ID.
	        mPhotoLoader.loadPhoto(mViewHolder.head, new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL,
	        		profile.getUserId(), PhotoLoader.FaceSource.Friend,
	                R.drawable.icon_default_avatar, "http://files.example:8080/italk-ofs/downloadfile?fileId="
		                + imgId, FACE_WIDTH, FACE_HEIGHT, profile.getUserId()));
	    } else {
			mViewHolder.head.setImageResource(R.drawable.icon_default_avatar);
		}

		mViewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		// A row with a null userId ignores taps. A row for the current user opens the profile tab;
		// any other row opens the friend profile with friendUserId attached.
		mViewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(null != profile.getUserId()) {
					Intent i = new Intent();
					if(null != BaseApplication.getCurrentUserId() && BaseApplication.getCurrentUserId().equals(profile.getUserId())) {
						i.setAction("cn.sydatro.tortoise.PROFILETAB");
					} else {
						i.setAction("cn.sydatro.tortoise.FRIENDPROFILE");
						i.putExtra("friendUserId", profile.getUserId());
					}
					mActivity.startActivity(i);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Holds one row's child views, stored as the row's tag.
	 */
	private static class ViewHolder {
	    private LinearLayout itemLay;// 整个条目布局
	    private ImageView   head;//头像
	    private TextView    displayNameTv;//展示名
	    private Button followBtn;
	    private TextView  followSignTv;//关注签名
	}

}
