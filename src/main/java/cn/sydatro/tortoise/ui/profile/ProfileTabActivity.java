/*
 * Shows the signed-in user's profile tab. initData reads the stored profile through IProfileLogic
 * and fills the name, place, signature, follow counts and avatar, and onClick opens other screens
 * by intent action. handleStateMessage reloads the profile after login or a profile update. On
 * follow messages it calls refreshFollowInfo, which counts rows on a worker thread and sends
 * REFRESH_FOLLOWING or REFRESH_FOLLOWER with an Integer back to handleStateMessage to update the
 * count views. mPhotoLoader is created in initLogics, paused and resumed with the activity, and
 * stopped and cleared in onDestroy.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.LoginMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.List;

public class ProfileTabActivity extends BasicActivity implements View.OnClickListener{
    /**
     * Local message codes for the follow-count results, read in the same switch on msg.what in
     * handleStateMessage as the shared login and profile message types.
     */
    private static final int REFRESH_FOLLOWING = 0;
    private static final int REFRESH_FOLLOWER = 1;
	private TextView mTitleTextView;
	private RelativeLayout profileInfoLay;
	private IProfileLogic mProfileLogic;
	private ProfileInfoModel mProfile;
	
	private ImageView myHeadImage;
	private TextView nicknameTextView;
	private LinearLayout followLay;
	private LinearLayout followersLay;
	private LinearLayout myPetsLay;
	private LinearLayout myCollectionsLay;
	private LinearLayout mySettingsLay;
	
	private TextView followTextView;
	private TextView followersTextView;
	
	private TextView provinceTextView;
	private TextView cityTextView;
	private TextView signatureView;
	
	private ImageLoader imageLoader;
	/**
	 * Width and height passed to PhotoLoader.PhotoInfo when the avatar is loaded in initData.
	 */
	private static final int FACE_WIDTH = 150;
    private static final int FACE_HEIGHT = 150;
	
	public PhotoLoader mPhotoLoader;
	 @Override
	protected void initLogics() {
		// Must be set before onCreate calls initData, which calls queryProfile on this logic
		// without a null check.
		mProfileLogic=(IProfileLogic)super.getLogicByInterfaceClass(IProfileLogic.class);
	    mPhotoLoader = new PhotoLoader(this, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab_profile);
		imageLoader=new ImageLoader(this);
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.profile_title);
		
		profileInfoLay=(RelativeLayout)findViewById(R.id.profile_info_lay);
		profileInfoLay.setOnClickListener(this);

		
		myHeadImage=(ImageView)findViewById(R.id.user_header);
		myHeadImage.setOnClickListener(this);
		nicknameTextView=(TextView)findViewById(R.id.user_name_txt);
		provinceTextView=(TextView)findViewById(R.id.province_txt);
		cityTextView=(TextView)findViewById(R.id.city_txt);
		signatureView=(TextView)findViewById(R.id.signature_txt);
		

		followLay=(LinearLayout)findViewById(R.id.concern_lay);
		followLay.setOnClickListener(this);
		followersLay=(LinearLayout)findViewById(R.id.fans_lay);
		followersLay.setOnClickListener(this);
		followTextView=(TextView)findViewById(R.id.concern_count_txt);
		followersTextView=(TextView)findViewById(R.id.fans_count_txt);
		
		myPetsLay=(LinearLayout)findViewById(R.id.my_pets_lay);
		myPetsLay.setOnClickListener(this);
		myCollectionsLay=(LinearLayout)findViewById(R.id.my_fav_lay);
		myCollectionsLay.setOnClickListener(this);
		// The favourites row is hidden, so its case in onClick only fires if the row is made
		// visible again.
		myCollectionsLay.setVisibility(View.GONE);
		mySettingsLay=(LinearLayout)findViewById(R.id.my_settings_lay);
		mySettingsLay.setOnClickListener(this);
		
	}

	private void initData()
	{
		// A null profile changes nothing. Null or empty fields are skipped, so on a reload those
		// views keep their earlier text instead of being cleared.
		mProfile=mProfileLogic.queryProfile(BaseApplication.getCurrentUserId());
		if(mProfile!=null)
		{
				if(!StringUtil.isNullOrEmpty(mProfile.getNickName()))
					nicknameTextView.setText(mProfile.getNickName());
				// With a province, the province is shown and the city only if it is non-empty.
				// Without one, the address goes into the province view and the city view is
				// emptied.
				if(!StringUtil.isNullOrEmpty(mProfile.getProvince()))
				{
					provinceTextView.setText(mProfile.getProvince());
					if(!StringUtil.isNullOrEmpty(mProfile.getCity()))
					  cityTextView.setText(mProfile.getCity());
				}else
				{
					// No province: show the full address instead
					provinceTextView.setText(mProfile.getAddress());
					cityTextView.setText("");

				}
					
				if(!StringUtil.isNullOrEmpty(mProfile.getSignature()))
					signatureView.setText(mProfile.getSignature());
				
				// These counts come from the stored profile; refreshFollowInfo later overwrites
				// them with the number of rows in the local database.
				if(followTextView!=null&&mProfile.getFollowing()!=null)
					followTextView.setText(mProfile.getFollowing());

				if(followersTextView!=null&&mProfile.getFollower()!=null)
					followersTextView.setText(mProfile.getFollower());
				
				
				
				
                // The avatar loads only when an image id exists. The id is appended to a download
                // address, and icon_default_avatar is passed as the default image.
                String imgId = mProfile.getImgId();
                if (!TextUtils.isEmpty(imgId)) {
                    mPhotoLoader.loadPhoto(myHeadImage, new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL,
                       mProfile.getUserId() , PhotoLoader.FaceSource.Friend,
                        R.drawable.icon_default_avatar,
                        "http://files.example:8080/italk-ofs/downloadfile?fileId="+imgId, FACE_WIDTH,
                        FACE_HEIGHT, mProfile.getUserId()));
                }
			}

	}
	
    /**
     * Counts followed users when isFollowing is true, or followers when false, from the local
     * database on a new thread, so the query stays off the UI thread. The count is boxed into
     * msg.obj as an Integer, and handleStateMessage casts it back. A null or empty list gives 0; a
     * list of three rows gives 3.
     */
    public void refreshFollowInfo(final boolean isFollowing) {
        new Thread(new Runnable() {
           public void run() {
    		  int count=0;
    		  List<ProfileInfoModel> mList;
    		  if(isFollowing)
    		  {
    			  mList=mProfileLogic.getFollowingFromDb();
    			  Message mMessage=new Message();
    			  mMessage.what=REFRESH_FOLLOWING;
    			  if(mList!=null&&mList.size()>=1)
    			  {
    				  count=mList.size();
    				  mMessage.obj=count;
    			  }else
    			  { 
    				  count=0;
    				  mMessage.obj=count;
    			  }
    			  Logger.i("dev_tag", " REFRESH_FOLLOWING:"+count);
    			  // Handled by the REFRESH_FOLLOWING case of handleStateMessage, which writes the
    			  // count into followTextView.
    			  sendMessage(mMessage);
    		  }else
    		  {
    			  mList=mProfileLogic.getFollowersFromDb();
    			  Message mMessage=new Message();
    			  mMessage.what=REFRESH_FOLLOWER;
    			  if(mList!=null&&mList.size()>=1)
    			  {
    				  count=mList.size();
    				  mMessage.obj=count;
    			  }else
    			  {
    				  count=0;
    				  mMessage.obj=count;
    			  }
    			  Logger.i("dev_tag", " REFRESH_FOLLOWER:"+count);
    			  sendMessage(mMessage);
    		  }

           }
        }).start();
     }
	
	
	
	@Override
	public void onClick(View v) {
		// Rows open screens by implicit action string, so an action with no matching activity
		// makes startActivity throw ActivityNotFoundException. Both follow rows use the FOLLOWLIST
		// action and differ only in the isFollowing extra.
		switch(v.getId())
		{

		case R.id.profile_info_lay:
			{
		        Intent modiIntent=new Intent("cn.sydatro.tortoise.PROFILEMODIFY");
		        startActivity(modiIntent);
				
			}
			break;
		case R.id.concern_lay:
			{
		        Intent followIntent=new Intent("cn.sydatro.tortoise.FOLLOWLIST");
		        followIntent.putExtra("isFollowing", true);
		        startActivity(followIntent);
			}
			break;
			
		case R.id.fans_lay:
			{
		        Intent followersIntent=new Intent("cn.sydatro.tortoise.FOLLOWLIST");
		        followersIntent.putExtra("isFollowing", false);
		        startActivity(followersIntent);			
			}
			break;

		case R.id.my_pets_lay:
		{
		        Intent myPetIntent=new Intent("cn.sydatro.tortoise.MYPETS");
		        startActivity(myPetIntent);				
		}
		break;
			
		case R.id.my_fav_lay:
		{
		        Intent mycollectIntent=new Intent("cn.sydatro.tortoise.MYCOLLECTION");
		        startActivity(mycollectIntent);				
		}
		break;
			
		case R.id.my_settings_lay:
		{
		        Intent settingsIntent=new Intent("cn.sydatro.tortoise.SETTINGS");
		        startActivity(settingsIntent);				
		}
		break;
	
		default:
			break;
		}
	}

	protected void handleStateMessage(Message msg) {
		// The base handler runs first, then the cases below act on the same message.
		super.handleStateMessage(msg);
		int messageId=msg.what;
		switch(messageId)
		{
		case LoginMessageType.LOGIN_SUCCESS_REFRESH:
			{
				Logger.i("dev_tag", "LOGIN_SUCCESS_REFRESH");
				initData();
				// After login the profile views are refilled, and the pet list is requested for
				// the new current user id.
				mProfileLogic.getPetsList(BaseApplication.getCurrentUserId(), true);
			}
			break;
			
		case ProfileMessageType.UPDATE_FROFILE_SUCCESS:
			{
				Logger.i("dev_tag", "REFRESH_FROFILE");
				initData();
			}
			break;
			
		case REFRESH_FOLLOWING:
			{
				// The cast expects the Integer that refreshFollowInfo stores in obj.
				int result=(Integer)msg.obj;
				if(followTextView!=null)
				{
					String count=result+"";
					Logger.i("dev_tag", "REFRESH_FOLLOWING:"+count);
					followTextView.setText(result+"");
				}
			}
			break;
		
		case REFRESH_FOLLOWER:
			{
				int result=(Integer)msg.obj;
				if(followersTextView!=null)
				{
					final String count=result+"";
					Logger.i("dev_tag", "REFRESH_FOLLOWER:"+count);
					// The text is set inside runOnUiThread, so the view is touched on the UI
					// thread whichever thread delivers the message.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							followersTextView.setText(count);
						}});
					
				}
			}
			break;			
		// Follow relations changed: recount the followed users
		case ProfileMessageType.FOLLOW_FRIEND_SUCCESS:
		case ProfileMessageType.UNFOLLOW_FRIEND_SUCCESS:
		case ProfileMessageType.QUERY_FOLLOWING_SUCCESS:
			{
				refreshFollowInfo(true);
			}
			break;
			
		// Followers loaded: recount the followers
		case ProfileMessageType.QUERY_FOLLOWER_SUCCESS:
			{
				refreshFollowInfo(false);
			}
			break;	
		}
	}

    @Override
    protected void onPause() {
        // Image loading is paused while the activity is not in the foreground and resumed in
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
        // After this, mPhotoLoader is null, and onPause and onResume dereference it without a
        // check.
        if (mPhotoLoader != null) {
            mPhotoLoader.stop();
            mPhotoLoader = null;
        }
        super.onDestroy();
    }
	
	
}
