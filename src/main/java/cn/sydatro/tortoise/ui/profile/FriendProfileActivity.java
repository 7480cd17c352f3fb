/*
 * Shows another user's profile and pet grid and lets the current user follow or unfollow that
 * user, message them, or open their follow lists. The launching intent supplies the user id and a
 * following flag, and a locally queried profile fills the views at once. The profile logic is then
 * asked for a fresh profile and for the user's pets, and those replies come back through
 * handleStateMessage. Replies tagged with another userId are dropped there. The mIsFollowing flag
 * decides both the button label and which request a tap sends. The photo loader follows the pause,
 * resume and destroy lifecycle.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.FusionMessageType.PetMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.List;

public class FriendProfileActivity extends BasicActivity implements View.OnClickListener{
	private TextView mTitleTextView;
	private LinearLayout backBtn;
	private ImageView myHeadImage;
	private TextView nicknameTextView;
	private TextView provinceTextView;
	private TextView cityTextView;
	private TextView signatureView;
	private LinearLayout followLay;
	private LinearLayout followersLay;
	private TextView followTextView;
	private TextView followersTextView;
	private LinearLayout myPetsLay;
	private GridView mGridView;
	private PetsGridAdapter gridAdapter;
	private List<PetInfo> mPetList;
	private RelativeLayout profileInfoLay;
	private Button directBtn;
	private Button concernBtn;
	private IProfileLogic mProfileLogic;
	private String mProfileUserId;
	/**
	 * Starts from the "isFollowing" extra. initData forces it to true when the cached profile's
	 * friend type is both or following. After that, only the follow and unfollow success messages
	 * change it.
	 */
	private boolean mIsFollowing = false;

	/**
	 * Holds the profile from queryProfile, then the profile from each non-null
	 * QUERY_PROFILE_SUCCESS reply. It is passed on to the direct message screen and to
	 * followFriend.
	 */
	private ProfileInfoModel mProfile;
	public  PhotoLoader mPhotoLoader;
	private static final int FACE_WIDTH = 150;
    private static final int FACE_HEIGHT = 150;
	@Override
	protected void initLogics() {
		// initData calls mProfileLogic directly, so this must have run by the time onCreate
		// reaches it.
		mProfileLogic = (IProfileLogic)super.getLogicByInterfaceClass(IProfileLogic.class);
		mPhotoLoader = new PhotoLoader(this, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_profile);
		// initView must come first because setViewData and the grid setup write into the views it
		// looks up.
		initView();
		initData();
	}
	private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.friend_profile_title);
		backBtn = (LinearLayout) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		profileInfoLay = (RelativeLayout)findViewById(R.id.profile_info_lay);
		profileInfoLay.setOnClickListener(this);
		myHeadImage = (ImageView) findViewById(R.id.user_header);
		myHeadImage.setOnClickListener(this);
		nicknameTextView = (TextView) findViewById(R.id.user_name_txt);
		provinceTextView = (TextView) findViewById(R.id.province_txt);
		cityTextView = (TextView) findViewById(R.id.city_txt);
		signatureView = (TextView) findViewById(R.id.signature_txt);
		followLay = (LinearLayout) findViewById(R.id.concern_lay);
		followLay.setOnClickListener(this);
		followersLay = (LinearLayout) findViewById(R.id.fans_lay);
		followersLay.setOnClickListener(this);
		followTextView = (TextView) findViewById(R.id.concern_count_txt);
		followersTextView = (TextView) findViewById(R.id.fans_count_txt);
		myPetsLay = (LinearLayout) findViewById(R.id.friend_pets_lay);
		myPetsLay.setOnClickListener(this);
		mGridView = (GridView)findViewById(R.id.friend_pets_grid);
		directBtn = (Button)findViewById(R.id.direct_msg_btn);
		directBtn.setOnClickListener(this);
		concernBtn = (Button)findViewById(R.id.concern_btn);
		concernBtn.setOnClickListener(this);
	}
	
	/**
	 * A null profile leaves every view as inflated. An empty field leaves the view's current text
	 * in place, so a later reply with fewer fields does not blank what is already shown.
	 */
	private void setViewData(ProfileInfoModel profile) {
		if(profile != null){
			if(mIsFollowing){
				concernBtn.setText(R.string.unfollow_btn_txt);
			}else{
				concernBtn.setText(R.string.follow_btn_txt);
			}
			if(!StringUtil.isNullOrEmpty(profile.getNickName())) {
				mTitleTextView.setText(profile.getNickName());
				nicknameTextView.setText(profile.getNickName());
			}
			// For example, province "A" and city "B" fill both views. With no province, the
			// address goes into the province view and the city view is left alone.
			if(!StringUtil.isNullOrEmpty(profile.getProvince())) {
				provinceTextView.setText(profile.getProvince());
				if(!StringUtil.isNullOrEmpty(profile.getCity())) {
					cityTextView.setText(profile.getCity());
				}
			} else{
				provinceTextView.setText(profile.getAddress());
			}
			if(!StringUtil.isNullOrEmpty(profile.getSignature())) {
					signatureView.setText(profile.getSignature());
			}
			if(followTextView != null)
				followTextView.setText(mProfile.getFollowing());
			if(followersTextView != null)
				followersTextView.setText(mProfile.getFollower());
			
			String imgId = profile.getImgId();
			// The avatar is requested only when there is an image id. The default avatar drawable
			// is passed as the placeholder, at a 150 by 150 size.
			if(!StringUtil.isNullOrEmpty(imgId)){
				mPhotoLoader.loadPhoto(myHeadImage, new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL,
						profile.getUserId(),
						PhotoLoader.FaceSource.Stranger,
						R.drawable.icon_default_avatar,
						"http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
	        			FACE_WIDTH,FACE_HEIGHT, profile.getUserId()));
			}
		}
	}
	
	
	private void initData(){
		if(getIntent() != null){
			mProfileUserId = getIntent().getStringExtra("friendUserId");
			mIsFollowing = getIntent().getBooleanExtra("isFollowing", false);
		}
		// This is a synchronous local lookup, used before any server reply arrives. mProfileUserId
		// is null when the intent lacks "friendUserId".
		mProfile = mProfileLogic.queryProfile(mProfileUserId);
		if(mProfile != null) {
			// This check can only raise the flag to true, so a true extra is never cleared here.
			if(Constant.FRIENDTYPE_BOTH.equals(mProfile.getFriendType()) 
					|| Constant.FRIENDTYPE_FOLLOWING.equals(mProfile.getFriendType())){
				mIsFollowing = true;
			}
		}
		setViewData(mProfile);
		// mPetList is still null at this point; the list reaches the adapter later through
		// GET_PETLIST_SUCCESS.
		gridAdapter = new PetsGridAdapter(mPetList,this);
		gridAdapter.setOwner(false);
		mGridView.setNumColumns(3);
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new GridOnItemClickListner());
		// Both server requests are skipped without a user id. Their results arrive as messages in
		// handleStateMessage.
		if(mProfileUserId != null) {
			mProfileLogic.queryProfileByUserId(mProfileUserId);
			// MyPetsActivity passes true for the current user's own list. Here false asks for this
			// friend's list.
			mProfileLogic.getPetsList(mProfileUserId, false);
		}
	}
	
	
	private void startActivity(String action){
		Intent intent = new Intent(action);
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		// Photo loading is held while the screen is not in the foreground and picked up again in
		// onResume.
		mPhotoLoader.pause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mPhotoLoader.resume();
	    super.onResume();
	}
	@Override
	protected void onDestroy() {
		if(mPhotoLoader != null) {
			// The loader is nulled after stopping, so the check above keeps a second destroy from
			// calling stop again.
			mPhotoLoader.stop();
			mPhotoLoader = null;
		}
		super.onDestroy();
	}
	
	public  void refreshFollowInfo(){
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.concern_lay:{
			if(BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			}else{
				// The follow list and follower list open the same action. They differ only in
				// isFollowing: true here, false in the followers branch.
				Intent followIntent = new Intent("cn.sydatro.tortoise.FOLLOWLIST");
				followIntent.putExtra("isFollowing", true);
				followIntent.putExtra("isFriendFollow", true);
				followIntent.putExtra("friendUserId", mProfileUserId);
				startActivity(followIntent);
			}
		}
		break;
		case R.id.fans_lay:{
			if(BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			}else{
				Intent followersIntent = new Intent("cn.sydatro.tortoise.FOLLOWLIST");
				followersIntent.putExtra("isFollowing", false);
				followersIntent.putExtra("isFriendFollow", true);
				followersIntent.putExtra("friendUserId", mProfileUserId);
				startActivity(followersIntent);
			}
		}
			break;
		case R.id.direct_msg_btn:{//发私信
			if(BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			}else{
				Intent i = new Intent();
				i.setAction("cn.sydatro.tortoise.NEW_MESSAGE");
				i.putExtra("friendProfile", mProfile);
				i.putExtra("friendUserId", mProfileUserId);	
				startActivity(i);
			}
		}
			break;
		case R.id.concern_btn:{//关注朋友
			if(BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			}else{
				// The label and flag change only when the success message arrives. Until then,
				// another tap sends the same request again.
				if(mIsFollowing){
					mProfileLogic.unFollowFriend(BaseApplication.getCurrentUserId(),
							mProfileUserId);
				}else{
					mProfileLogic.followFriend(BaseApplication.getCurrentUserId(),
							mProfileUserId,mProfile);
				}
			}
		}
			break;
		case R.id.my_pets_lay:{
			Intent myPetIntent = new Intent("cn.sydatro.tortoise.MYPETS");
			startActivity(myPetIntent);
		}
		break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		// The check below filters only Ret results that carry a userId. Messages without one, such
		// as non-Ret objects, go on to the switch.
		super.handleStateMessage(msg);
		// Every screen gets every answer; this one takes only the answers about its own user.
		if (msg.obj instanceof Ret && ((Ret<?>) msg.obj).get("userId") != null
				&& !((Ret<?>) msg.obj).get("userId").equals(mProfileUserId)) {
			return;
		}
		switch (msg.what) {
		case ProfileMessageType.FOLLOW_FRIEND_SUCCESS: // follow succeeded
		{
			mIsFollowing = true;
			// The count is bumped locally rather than re-queried. For example, "12" becomes "13",
			// while empty or non-numeric text is left unchanged.
			String followerCount = followersTextView.getText().toString();
			if(followerCount.matches("[0-9]+")) {
				followersTextView.setText(String.valueOf(Integer.parseInt(followerCount) + 1));
			}
			concernBtn.setText(R.string.unfollow_btn_txt);
			Logger.i("devtag", "FOLLOW_FRIEND_SUCCESS");
		}
		break;
		case ProfileMessageType.UNFOLLOW_FRIEND_SUCCESS: // unfollow succeeded
		{
			String followerCount = followersTextView.getText().toString();
			// Same digits-only guard as above; for example, "12" becomes "11".
			if(followerCount.matches("[0-9]+")) {
				followersTextView.setText(String.valueOf(Integer.parseInt(followerCount) - 1));
			}
			mIsFollowing = false;
			concernBtn.setText(R.string.follow_btn_txt);
			Logger.i("devtag", "UNFOLLOW_FRIEND_SUCCESS");
		}
		break;
		case ProfileMessageType.QUERY_PROFILE_SUCCESS: // profile query succeeded
		{
			Logger.i("devtag", "QUERY_PROFILE_SUCCESS");
			Ret<Object> result = (Ret<Object>) msg.obj;
			ProfileInfoModel profile = (ProfileInfoModel)result.getObj();
			// A null profile keeps the previous mProfile and its views.
			if(profile != null){
				mProfile = profile;
				setViewData(mProfile);
			}
		}
		break;
		case PetMessageType.GET_PETLIST_SUCCESS: // pet list received
		{
			Ret<Object> petResult = (Ret<Object>) msg.obj;
			// The own pet list is stored, not sent (obj null): it is not this friend's.
			if(petResult.getObj() == null) break;
			// This list also backs the grid's item clicks, so it stays in step with what the
			// adapter shows.
			mPetList = (List<PetInfo>) petResult.getObj();
			if(gridAdapter != null) {
	        	gridAdapter.setmPetsList(mPetList);
	        	gridAdapter.notifyDataSetChanged();
	        }
			
		}
		break;
		default:
			break;
		}
	}
	
	private class GridOnItemClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks do nothing until a pet list has arrived. The position indexes the same list
			// that was handed to the adapter.
			if(mPetList != null) {
				PetInfo pet = mPetList.get(position);
				if(pet != null) {
					Intent intent = new Intent("cn.sydatro.tortoise.VIEWPET");
					intent.putExtra("petinfo", pet);
					intent.putExtra("isFriendPet", true);
					startActivity(intent);
				}
			}
		}
	}
}
