/*
 * Shows one pet's header (name, type, sex and avatar) above a list of that pet's feed posts, and
 * opens the pet editor for the user's own pets. onCreate builds the views, reads the PetInfo
 * passed in the intent and calls initData. initData fills the header, asks mBlogLogic to fetch the
 * feed list and starts a background read of the cached feeds. Worker threads hand their results
 * back through sendMessage, and handleStateMessage turns them into UI updates. The same method
 * also reacts to logic events: it re-reads feeds, reloads the pet after an edit, or closes the
 * screen after the pet is deleted.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.FusionMessageType.BlogMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.PetMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.StringUtil;

import java.util.List;

public class PetDetailActivity extends BasicActivity implements View.OnClickListener{

	/**
	 * Message codes posted by this activity's own worker threads; handleStateMessage tells them
	 * apart from the logic-layer codes it also receives.
	 */
	private static final int REFRESH_DATA = 0;
	private static final int REFRESH_FEEDLIST_DATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_detail_activity);
		imageLoader = new ImageLoader(this);
         
        mPhotoLoader = new PhotoLoader(this, null);
         
		// initView must run first, because it reads mPet and isFromFriend from the intent and
		// creates the adapter, and initData uses all of them.
		initView();
		initData();
	}
    private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.pet_detail_title);
		
		backBtn = (LinearLayout)findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

        mPetInfoLay = (LinearLayout) findViewById(R.id.pets_lay);
        mPetInfoLay.setOnClickListener(this);
        
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        mPetHeadIv = (ImageView) findViewById(R.id.pets_header);
        mPetNameTv = (TextView) findViewById(R.id.pets_name_txt);
        mPetTypeTv = (TextView) findViewById(R.id.pets_type_txt);
        mPetSexTv = (TextView) findViewById(R.id.sale_txt);
        mListView =(ListView)findViewById(R.id.pet_detail_list);
        // The starting intent must carry extras. If "petinfo" is absent, mPet becomes null and
        // initData leaves the header blank.
        mPet =(PetInfo)getIntent().getExtras().get("petinfo");
        // Friend pets are read-only here: the arrow is hidden and onClick skips the editor.
        isFromFriend  = getIntent().getBooleanExtra("isFriendPet", false);
        if(isFromFriend){
        	rightArrow.setVisibility(View.GONE);
        }
        
		mPetDetailAdapter = new PetDetailAdapter(this);
		mListView.setAdapter(mPetDetailAdapter);
		
    }
    /**
     * Fills the header from mPet and starts both feed sources. It runs again on REFRESH_DATA, so
     * each pet reload also re-requests the feed list.
     */
    public void initData(){
    	if(mPet!=null){
    		mPetNameTv.setText(mPet.getPetName());
    		// Index 3 is the fallback, so a null or unmatched cId shows the same text as
    		// PET_CID_O.
    		String catalogTxt = Constant.PETS_TYPES[3];
    		String catalogId =  mPet.getcId();
    		if(catalogId!=null){
    			if (catalogId.equals(Constant.PET_CID_W)) {
    				catalogTxt = Constant.PETS_TYPES[0];
    			} else if (catalogId.equals(Constant.PET_CID_L)) {
    				catalogTxt = Constant.PETS_TYPES[1];
    			} else if (catalogId.equals(Constant.PET_CID_B)) {
    				catalogTxt = Constant.PETS_TYPES[2];
    			} else if (catalogId.equals(Constant.PET_CID_O)) {
    				catalogTxt = Constant.PETS_TYPES[3];
    			}
    		}
    		mPetTypeTv.setText(catalogTxt);
			String sex;
			if (mPet.getPetSex().equals(Constant.SEX_MALE)) {
				sex = Constant.PETS_SEX[0];
			} else {
				sex = Constant.PETS_SEX[1];
			}
			mPetSexTv.setText(sex);
	            
            String imgId = mPet.getPetImgId();
            if (!StringUtil.isNullOrEmpty(imgId)) {
				// The two loads differ only in FaceSource (FriendPet or Pet); both request a
				// 114×114 thumbnail with the default pet icon as placeholder.
				if (isFromFriend) {
					mPhotoLoader.loadPhoto(
							mPetHeadIv,
							new PhotoLoader.PhotoInfo(
									PhotoLoader.FaceType.THUMBNAIL, mPet
											.getPetId(),
									PhotoLoader.FaceSource.FriendPet,
									R.drawable.icon_me_mypets,
									"http://files.example:8080/italk-ofs/downloadfile?fileId="
											+ imgId, FACE_WIDTH, FACE_HEIGHT,
									mPet.getPetId()));
				}else{

					mPhotoLoader.loadPhoto(
							mPetHeadIv,
							new PhotoLoader.PhotoInfo(
									PhotoLoader.FaceType.THUMBNAIL, mPet
											.getPetId(), PhotoLoader.FaceSource.Pet,
									R.drawable.icon_me_mypets,
                                    "http://files.example:8080/italk-ofs/downloadfile?fileId="
                                        + imgId , FACE_WIDTH, FACE_HEIGHT, mPet.getPetId()));
				}

            }
            
            
            if(mPet.getPetId()!=null){
           	  // Asks the logic layer for a page of up to 20 posts. On success,
           	  // GET_PET_BLOG_LIST_SUCCESS arrives in handleStateMessage and triggers another
           	  // database read.
           	  mBlogLogic.getPetFeedList(BaseApplication.getCurrentUserId(), "0",0, 20, mPet.getPetId());
           }
          refreshPetFeeds();  
    	}
    
    }
    /**
     * addData replaces the adapter's list, so each call shows only this list; a null or empty list
     * keeps whatever is already shown.
     */
    public void initFeedData(List<BlogBean> feedList){
   	 if(feedList!=null&&feedList.size()>0){
   		 mPetDetailAdapter.addData(feedList);
   	 }
   	    
    }
    
	@Override
	protected void initLogics() {
		mProfileLogic = (IProfileLogic) super.getLogicByInterfaceClass(IProfileLogic.class);
		mBlogLogic = (IBlogLogic) super.getLogicByInterfaceClass(IBlogLogic.class);
	}
	
	 /**
	  * Reloads the pet on a worker thread and posts REFRESH_DATA so that initData runs on the
	  * handler side. If getPetInfo returns null, mPet becomes null, and this and later refreshes
	  * then do nothing.
	  */
	 private void refreshData(){
		   new Thread(new Runnable() {
	            public void run() {
	            	if(mPet!=null){
	            		if(mPet.getPetId()!=null){
	    	               mPet = mProfileLogic.getPetInfo(mPet.getPetId());
	    	               Message msg = new Message();
	    	               msg.what = REFRESH_DATA;
	    	               sendMessage(msg);
	    	            }
	            	  }
	               
	            }
	        }).start();
	   }
	   /**
	    * Reads this user's cached posts for the pet off the UI thread and passes the list to
	    * handleStateMessage in msg.obj.
	    */
	   private void refreshPetFeeds(){
		   new Thread(new Runnable() {
	            public void run() {
	            	if(mPet!=null){
	            		if(mPet.getPetId()!=null){
	            			List<BlogBean> feedList =  mBlogLogic.getPetFeedListFromDb(BaseApplication.getCurrentUserId(), mPet.getPetId());
	    	               Message msg = new Message();
	    	               msg.what = REFRESH_FEEDLIST_DATA;
	    	               msg.obj = feedList;
	    	               sendMessage(msg);
	    	            }
	            	  }
	               
	            }
	        }).start();
	   }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		case R.id.pets_lay:
		  // Only the owner's pets open the editor, which receives the current mPet under
		  // "petinfo".
		  if(!isFromFriend){
              if(mPet!=null){
      			Intent mIntent = new Intent("cn.sydatro.tortoise.EDITPETS");
    			mIntent.putExtra("petinfo", mPet);
    			startActivity(mIntent);
              }
         }
			 break;
		case R.id.back:
			finish();	
			break;
			
		default:
			break;	
			
		}
	}
	
	/**
	 * Returns the file path stored in the DATA column of the first row for a media URI, or "" when
	 * the query gives no cursor. The cursor is closed only below API 14; from that level on it is
	 * left to the activity's managedQuery handling.
	 */
	private String getPath(Uri uri){
		String[] projection = {MediaStore.Images.Media.DATA};  
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {  
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		    cursor.moveToFirst();  
		    String path = cursor.getString(column_index);
			if(Integer.parseInt(Build.VERSION.SDK) < 14) {  
		    	cursor.close();
	        }  
		    return path;
		}  
		return "";
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		// The base class handles its messages first; the switch then handles this screen's codes
		// and ignores all others.
		super.handleStateMessage(msg);
		switch (msg.what) {
		 case REFRESH_DATA:
			 initData();
			 break;
		 case REFRESH_FEEDLIST_DATA:
			 // refreshPetFeeds is the only sender of REFRESH_FEEDLIST_DATA, and it puts a
			 // List<BlogBean> (possibly null) here.
			 List<BlogBean> feedList = (List<BlogBean>) msg.obj;
			 initFeedData(feedList);
			 break;
		case BlogMessageType.GET_PET_BLOG_LIST_SUCCESS:
			refreshPetFeeds();
			break;
		case PetMessageType.MODIFY_PET_SUCCESS:
			refreshData();
			break;
		case PetMessageType.DELETE_PET_SUCCESS:
			finish();
			break;
		}
	}
	
	private ImageView mPetHeadIv;
    private TextView mPetNameTv;
    private TextView mPetTypeTv;
    private TextView mPetSexTv;
    private IProfileLogic mProfileLogic;
    private IBlogLogic mBlogLogic;
	private LinearLayout backBtn;
	private TextView mTitleTextView;	
	private ImageLoader imageLoader;
	private static final int FACE_WIDTH = 114;
    private static final int FACE_HEIGHT = 114;
    public PhotoLoader mPhotoLoader;
    private ListView mListView;
    private PetDetailAdapter mPetDetailAdapter;
    private LinearLayout mPetInfoLay;
    private ImageView rightArrow;
    private PetInfo mPet = new PetInfo() ;
    private boolean isFromFriend = false;
	

}
