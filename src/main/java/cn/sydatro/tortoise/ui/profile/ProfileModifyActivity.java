/*
 * Shows the current user's profile (nickname, gender, address, signature and avatar) and lets the
 * user change each field, then saves the result to the server through IProfileLogic. Text fields
 * are edited in a separate edit activity started for a result, gender in a single-choice dialog on
 * this page, and the avatar by picking a gallery image or taking a photo, then cropping it. The
 * TextViews act as the working copy: onActivityResult and the gender dialog write into them, and
 * saveData copies them into mProfile. When an avatar was chosen, saving uploads the file first,
 * and the UPLOAD_FILE_SUCCESS message then sends the profile update with the new image id; the
 * page finishes only when handleStateMessage receives UPDATE_FROFILE_SUCCESS.
 */
package cn.sydatro.tortoise.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.ProfileInfoModel;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.FilePathUtils;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.ImageUtil;
import cn.sydatro.tortoise.utils.NewChooseImage;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;
import cn.sydatro.tortoise.utils.log.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 个人信息编辑页
 */
public class ProfileModifyActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so every
	 * value here must stay distinct.
	 */
	private static final int REQUEST_CODE_EDIT_NICKNAME = 0;
	private static final int REQUEST_CODE_EDIT_GENDER = 1;
	private static final int REQUEST_CODE_EDIT_ADDR = 2;
	private static final int REQUEST_CODE_EDIT_SIGNATURE = 3;
	/**
	 * Results for HEAD_CAMERA, HEAD_ALBUM and HEAD_ALBUM_OTHER each start a crop with
	 * PHOTO_RESOULT, and the crop result is what finally sets the avatar.
	 */
	private static final int HEAD_CAMERA = 4;
	private static final int HEAD_ALBUM = 5;
	private static final int PHOTO_RESOULT = 6;
	private static final int HEAD_ALBUM_OTHER = 7;
	private static String IMAGE_TYPE = ".jpg";
	/**
	 * Matched in the same switch in handleStateMessage as the ProfileMessageType codes, so it must
	 * not equal any of them.
	 */
	private static final int REFRESH_HEAD = 101;
	
	/**
	 * Thumbnail size requested from PhotoLoader when the stored avatar is shown in initData.
	 */
	private static final int FACE_WIDTH = 150;
	private static final int FACE_HEIGHT = 150;

	private final static String TAG = "ProfileModifyActivity";
	private TextView mTitleTextView;

	private LinearLayout backBtn;
	private ProfileInfoModel mProfile;
	private RelativeLayout headerLay;
	private ImageView myHeadImage;

	private RelativeLayout nicknameLay;
	private RelativeLayout sexLay;
	private RelativeLayout addrLay;
	private RelativeLayout signatureLay;

	private TextView nicknameTextView;
	private TextView sexTextView;
	private TextView addrTextView;
	private TextView signatureView;
	private ImageLoader imageLoader;
	private IProfileLogic mProfileLogic;

	public PhotoLoader mPhotoLoader;

	private ImageView saveBtn;

	/**
	 * Camera output target set in onCreate; its path matches the hard-coded temp path in
	 * onActivityResult, and the camera branch always crops this file.
	 */
	private File mImageFile = null;
	/**
	 * Stays null until an avatar is picked or cropped; when it is non-null, saveData uploads the
	 * image instead of updating directly, and update success deletes the cached avatar file.
	 */
	private String mPhotoFileName = null;

	/**
	 * Read from the intent extras "register" and "requestLogin"; when register is true and
	 * requestLogin is false, leaving this page also opens the main tab activity.
	 */
	private boolean mRegsiterFlag = false;
	private boolean mRequestLogin = false;

	@Override
	protected void initLogics() {
		// initData calls mProfileLogic, so this lookup must have run before onCreate reaches
		// initData.
		mProfileLogic = (IProfileLogic) super
				.getLogicByInterfaceClass(IProfileLogic.class);
		
		mPhotoLoader = new PhotoLoader(this, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		setContentView(R.layout.profile_modify);
		imageLoader = new ImageLoader(this);

		// initView must come before initData, because initData writes into the TextViews and
		// ImageView that initView looks up.
		initView();
		initData();
		
		mImageFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/tortoise", "tmp_profilepic.jpg");
	}

	private void initView() {
		// A missing extra leaves both flags false, so back and save just close the page.
		if (getIntent() != null) {
			mRegsiterFlag = getIntent().getBooleanExtra("register", false);
			mRequestLogin = getIntent().getBooleanExtra("requestLogin", false);
		}
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.profile_modify_title);

		backBtn = (LinearLayout) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		saveBtn = (ImageView) findViewById(R.id.right_btn);
		saveBtn.setImageResource(R.drawable.icon_publish_selector);  
		
		saveBtn.setOnClickListener(this);
		saveBtn.setVisibility(View.VISIBLE);

		// The header row and the avatar image both open the same photo dialog.
		headerLay = (RelativeLayout) findViewById(R.id.profile_info_lay);
		headerLay.setOnClickListener(this);
		myHeadImage = (ImageView) findViewById(R.id.profile_modify_header);

		myHeadImage.setOnClickListener(this);

		nicknameTextView = (TextView) findViewById(R.id.nickname_info_txt);
		sexTextView = (TextView) findViewById(R.id.sex_info_txt);
		addrTextView = (TextView) findViewById(R.id.addr_info_txt);
		signatureView = (TextView) findViewById(R.id.signature_info_txt);

		nicknameLay = (RelativeLayout) findViewById(R.id.nickname_lay);
		nicknameLay.setOnClickListener(this);
		sexLay = (RelativeLayout) findViewById(R.id.sex_lay);
		sexLay.setOnClickListener(this);
		addrLay = (RelativeLayout) findViewById(R.id.addr_lay);
		addrLay.setOnClickListener(this);
		signatureLay = (RelativeLayout) findViewById(R.id.signatrue_lay);
		signatureLay.setOnClickListener(this);
	}

	/**
	 * Fields are only set when the stored value is non-empty, so an empty field keeps whatever
	 * text the layout gives it. Gender "male" or "男" shows 男; any other non-empty value, such as
	 * "female", shows 女.
	 */
	private void initData() {
		mProfile = mProfileLogic.queryProfile(BaseApplication.getCurrentUserId());
		if (mProfile != null) {
			if (!StringUtil.isNullOrEmpty(mProfile.getNickName())) {
				nicknameTextView.setText(mProfile.getNickName());
			}
			if (!StringUtil.isNullOrEmpty(mProfile.getGender())) {
				Logger.d("devuser", "mProfile.getGender()"+mProfile.getGender());
				if ("male".equals(mProfile.getGender()) || "男".equals(mProfile.getGender())) {
					sexTextView.setText("男");
				} else {
					sexTextView.setText("女");
				}
			}
			if (!StringUtil.isNullOrEmpty(mProfile.getAddress())) {
				addrTextView.setText(mProfile.getAddress());
			}

			if (!StringUtil.isNullOrEmpty(mProfile.getSignature())) {
				signatureView.setText(mProfile.getSignature());
			}

			// The avatar is fetched by appending the stored image id to the download URL's fileId
			// query, with the default avatar drawable used as the placeholder.
			String imgId = mProfile.getImgId();
			if (!StringUtil.isNullOrEmpty(imgId)) {
				Logger.i(TAG, "load photo " + imgId);
				mPhotoLoader.loadPhoto(
						myHeadImage,
						new PhotoLoader.PhotoInfo(
								PhotoLoader.FaceType.THUMBNAIL, mProfile
										.getUserId(),
								PhotoLoader.FaceSource.Friend,
								R.drawable.icon_default_avatar,
								"http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
								FACE_WIDTH, FACE_HEIGHT, mProfile.getUserId()));
			}
		}
	}

	/**
	 * Dialog item 0 picks from the gallery and item 1 takes a photo; both do nothing when external
	 * storage is not mounted, and other indices are ignored.
	 */
	private void setProfilePhoto() {
		Dialog mBasicDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.set_photo)
				.setItems(getResources().getStringArray(R.array.dialog_set_photo),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Boolean isSdcardExist = Environment
										.getExternalStorageState().equals(
												Environment.MEDIA_MOUNTED);

								switch (which) {
								case 0: // 从相册获取
									if (isSdcardExist) {
										// On API 19 and above, ACTION_GET_CONTENT is used and its
										// result is resolved by NewChooseImage under
										// HEAD_ALBUM_OTHER; older versions pick from MediaStore
										// and resolve the path under HEAD_ALBUM.
										if (Build.VERSION.SDK_INT>=19){
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_GET_CONTENT);
											intent.setType("image/*");
											startActivityForResult(
													intent,
													HEAD_ALBUM_OTHER);
										}else{
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_PICK);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
											startActivityForResult(
													intent,
													HEAD_ALBUM);
										}
									}

									break;
								case 1:// 从相机获取
									if (isSdcardExist) {
										try {
											Intent intent = new Intent();
											intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); // 调用照相接口
											intent.putExtra(
													"orientation",
													0);
											// EXTRA_OUTPUT makes the camera write the full-size
											// photo to mImageFile rather than returning only a
											// small bitmap.
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(mImageFile));
											startActivityForResult(
													intent,
													HEAD_CAMERA); // 拍照完成后回调 onActivityResult
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									break;
								default:
									break;
								}

							}
						}).create();
		mBasicDialog.show();
	}

	/**
	 * Opens the main tab screen through an implicit intent action rather than a class reference.
	 */
	private void startMainTABActivity() {
		Intent i = new Intent();
		i.setAction("cn.sydatro.tortoise.MAINTAB");
		startActivity(i);
	}
	
	/**
	 * The back key opens the main tab in the register flow but still returns the superclass
	 * result, so normal back handling closes the page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mRegsiterFlag && !mRequestLogin) {
				startMainTABActivity();
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// One Intent is built per click; only the nickname, address and signature cases fill and
		// start it.
		Intent intent = new Intent();
		switch (viewID) {
		case R.id.profile_info_lay:
		case R.id.profile_modify_header:
			setProfilePhoto();
			break;
		// The displayed nickname, or the stored one when the text is empty, is passed as
		// "profile_text"; the edit screen returns the new value under "resultinfo".
		case R.id.nickname_lay:
			String nick = nicknameTextView.getText().toString();
			if (mProfile != null) {
				if (StringUtil.isNullOrEmpty(nick)) {
					nick = mProfile.getNickName();
				}
			}
			intent.setAction("cn.sydatro.tortoise.PROFILEINFOEDIT");
			intent.putExtra("profile_info_edit_type",
					"profile_nickname");
			intent.putExtra("profile_text", nick);
			startActivityForResult(intent, REQUEST_CODE_EDIT_NICKNAME);
			break;
		// Only the exact text 男 preselects item 0; anything else, including empty or null,
		// preselects 女.
		case R.id.sex_lay:
			String sex = sexTextView.getText().toString();
			if (mProfile != null) {
				if (StringUtil.isNullOrEmpty(sex)) {
					sex = mProfile.getGender();
				}
			}

			if ("男".equals(sex)) {
				showSexChoiceDialog(0);
			} else {
				showSexChoiceDialog(1);
			}
			break;
		case R.id.addr_lay:
			String addr = addrTextView.getText().toString();
			if (mProfile != null) {
				if (StringUtil.isNullOrEmpty(addr)) {
					addr = mProfile.getAddress();
				}
			}
			intent.setAction("cn.sydatro.tortoise.PROFILEINFOEDIT");
			intent.putExtra("profile_info_edit_type",
					"profile_addr");
			intent.putExtra("profile_text", addr);
			startActivityForResult(intent, REQUEST_CODE_EDIT_ADDR);
			break;
		case R.id.signatrue_lay:
			String sign = signatureView.getText().toString();
			if (mProfile != null) {
				if (StringUtil.isNullOrEmpty(sign)) {
					sign = mProfile.getSignature();
				}
			}
			intent.setAction("cn.sydatro.tortoise.PROFILEINFOEDIT");
			intent.putExtra("profile_info_edit_type",
					"profile_signature");
			intent.putExtra("profile_text", sign);
			startActivityForResult(intent, REQUEST_CODE_EDIT_SIGNATURE);
			break;
		// Unlike the back key, this button calls finish itself after the optional main-tab start.
		case R.id.back:
			if (mRegsiterFlag && !mRequestLogin) {
				startMainTABActivity();
			}
			finish();
			break;
		// Saving does not close the page; it waits for UPDATE_FROFILE_SUCCESS or an error message.
		case R.id.right_btn:
		case R.id.right_done_btn:
			saveData();

			break;
		default:
			break;
		}

	}

	/**
	 * selectItem is the initially checked index. A pick only changes the TextView, and nothing
	 * reaches the server until saveData runs.
	 */
	private void showSexChoiceDialog(int selectItem) {
		final String[] items = { "男", "女" };
		new AlertDialog.Builder(this).setTitle("选择性别")
				.setSingleChoiceItems(items, selectItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								if (item == 0) {
									sexTextView.setText("男");
								} else {
									sexTextView.setText("女");
								}
								dialog.cancel();
								return;
							}
						}).show();
		return;
	}

	/**
	 * Does nothing when no profile was loaded. All four values are taken from the TextViews
	 * exactly as shown, so whatever text a row displays is what gets saved.
	 */
	private void saveData() {
		if (mProfile != null) {
			mProfile.setUserId(BaseApplication.getCurrentUserId());
			mProfile.setNickName(nicknameTextView.getText()
					.toString());
			mProfile.setGender(sexTextView.getText().toString());
			mProfile.setAddress(addrTextView.getText().toString());
			mProfile.setSignature(signatureView.getText()
					.toString());
			// With a new avatar, only the upload starts here; the text changes reach the server
			// when UPLOAD_FILE_SUCCESS triggers the update.
			if (mPhotoFileName != null) {
				mProfileLogic.uploadUserFace(mPhotoFileName);
			}else {
				mProfileLogic.updateProfileToServer(
						BaseApplication.getCurrentUserId(), mProfile, null);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.i(TAG, "Configuration " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit, pick, camera or crop leaves all state unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		Logger.d(TAG, "onActivityResult requestCode = " + requestCode);
		switch (requestCode) {
		case REQUEST_CODE_EDIT_NICKNAME:
			if (null != data) {
				nicknameTextView.setText(data.getExtras().getString(
						"resultinfo"));
			}
			break;
		case REQUEST_CODE_EDIT_GENDER:
			if (null != data) {
				sexTextView.setText(data.getExtras().getString("resultinfo"));
			}
			break;
		case REQUEST_CODE_EDIT_ADDR:
			if (null != data) {
				addrTextView.setText(data.getExtras().getString("resultinfo"));
			}
			break;
		case REQUEST_CODE_EDIT_SIGNATURE:
			if (null != data) {
				signatureView.setText(data.getExtras().getString("resultinfo"));
			}
			break;
		// The path falls back to the temp file when there is no result URI or the lookup returns
		// empty, so it is never empty at the check below; the crop always reads mImageFile, where
		// EXTRA_OUTPUT placed the photo.
		case HEAD_CAMERA:
			if (resultCode == RESULT_OK) {
				if (data == null || data.getData() == null) {
					path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/tortoise/tmp_profilepic.jpg";
				} else {
					path = getPath(data.getData());
				}

				if (StringUtil.isNullOrEmpty(path)) {
					path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/tortoise/tmp_profilepic.jpg";
				}
				mPhotoFileName = path;
				if (!StringUtil.isNullOrEmpty(path)) {
					startPhotoZoom(Uri.fromFile(mImageFile), PHOTO_RESOULT,
							ProfileModifyActivity.this);
				}
			}

			break;
		case HEAD_ALBUM:
			if (data != null) {
				Uri selectedContentUri = data.getData();
				if (selectedContentUri != null) {
					if (selectedContentUri.toString().startsWith("content")) {
						path = getPath(selectedContentUri);
					} else {
						path = selectedContentUri.toString().substring(
								selectedContentUri.toString().indexOf(":") + 3);
					}
				}
				if (path != null) try {
					path = java.net.URLDecoder.decode(path, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					path = java.net.URLDecoder.decode(path);
				}
				mPhotoFileName = path;
				Logger.i(TAG, "HEAD_ALBUM selectedContentUri= " + selectedContentUri);
				// The crop receives the URI as returned, not the decoded path.
				startPhotoZoom(selectedContentUri, PHOTO_RESOULT,
						ProfileModifyActivity.this);
			}
			break;
		// The crop starts only when NewChooseImage yields a non-empty path, and it receives a file
		// URI built from that path rather than the returned content URI.
		case HEAD_ALBUM_OTHER:
			if (data != null) {
				Uri selectedContentUri = data.getData();
				if (selectedContentUri != null) {
					String selectedContentPathOther = NewChooseImage.getNewPath(this, data);
					Logger.i(TAG, "selectedContentPathOther = " + selectedContentPathOther);
					if(!StringUtil.isNullOrEmpty(selectedContentPathOther)){
						mPhotoFileName = selectedContentPathOther ;
						Logger.i(TAG, "HEAD_ALBUM_OTHER mPhotoFileName= " + Uri.fromFile(new File(
										mPhotoFileName)));
						startPhotoZoom(Uri.fromFile(new File(selectedContentPathOther)), PHOTO_RESOULT,
								ProfileModifyActivity.this);
					}
				}
			}
			break;
		case PHOTO_RESOULT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Because startPhotoZoom sets return-data, the cropped image comes back inline
					// under "data".
					Bitmap bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						// The crop always goes to the temp path, never over the picked original, so
						// saveData always has a file to upload once a crop succeeds.
						path = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/tortoise/" + "tmp_profilepic.jpg";
						mPhotoFileName = path;
						Logger.i(TAG, "mPhotoFileName= " + mPhotoFileName);
						// The cropped bitmap is written to mPhotoFileName, so the file uploaded
						// on save is the cropped image and not the full original.
						FileUtil.byteToFile(ImageUtil.bitmap2Bytes(bitmap),
								mPhotoFileName);
						// The bitmap is shown at once and again 150 ms later through the
						// REFRESH_HEAD case of handleStateMessage.
						imageLoader.fadeInDisplay(myHeadImage, bitmap);
						Message msg = new Message();
						msg.what = REFRESH_HEAD;
						msg.obj = bitmap;
						sendMessageDelayed(msg, 150);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Returns the DATA column of the first row, or an empty string when the query gives no cursor;
	 * the managed cursor is closed here only below API 14.
	 */
	@SuppressWarnings("deprecation")
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String path = "";
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}
		return path;
	}
	
	/**
	 * Static so any Activity can reuse it. It asks for a square 1:1 crop scaled to 120×120,
	 * returned as a bitmap in the result extras and delivered to the caller's onActivityResult
	 * with requestCode.
	 */
	public static void startPhotoZoom(Uri uri, int requestCode,
			Activity context) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		context.startActivityForResult(intent, requestCode);
	}

	

	/**
	 * Handles this page's own REFRESH_HEAD as well as the upload and update results posted for the
	 * profile logic calls.
	 */
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case REFRESH_HEAD:
			Bitmap bt = (Bitmap) msg.obj;
			if(bt != null) {
				imageLoader.fadeInDisplay(myHeadImage, bt);
			}
			break;
		// The Ret carries the result code and a FileDesc; the file id becomes the profile image
		// id, and the resulting update answers with UPDATE_FROFILE_SUCCESS or
		// UPDATE_FROFILE_ERROR.
		case ProfileMessageType.UPLOAD_FILE_SUCCESS: // upload face success
			@SuppressWarnings("unchecked")
			Ret<Object> result = (Ret<Object>) msg.obj;
			String ret = result.getRet();

			FileDesc desc = (FileDesc) result.getObj();

			// A result code other than "10000000" leaves the profile unsaved and shows nothing to
			// the user, since only the upload failure message raises a toast.
			if ("10000000".equals(ret) && desc != null) {
				desc.getUri();
				String sourceId=desc.getId() ;
				Logger.i(TAG,
						"upload face success ,now updateProfileToServer,sourceId: "
								+ sourceId);
				mProfile.setImgId(sourceId);
				mProfileLogic.updateProfileToServer(
						BaseApplication.getCurrentUserId(), mProfile, null);
			}
			break;
		case ProfileMessageType.UPLOAD_FILE_ERROR: // upload face failed
			Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT)
					.show();
			break;
		// When the avatar changed, the cached small avatar file for this user is deleted so it is
		// not shown stale, and the page then closes.
		case ProfileMessageType.UPDATE_FROFILE_SUCCESS: // profile update success
			if(mPhotoFileName != null){
				String facePath = FilePathUtils.getInstance().getFriendLittleAvatarPath(mProfile.getUserId()) ;
				FileUtil.deleteFiles(facePath);
			}
			
			Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT)
					.show();
			if (mRegsiterFlag && !mRequestLogin) {
				startMainTABActivity();
			}
			finish();
			break;
		// A null Ret leaves retcode empty and falls to the generic toast; "400009" reports a
		// duplicate nickname.
		case ProfileMessageType.UPDATE_FROFILE_ERROR: // profile update failed
			@SuppressWarnings("unchecked")
			Ret<Object> res = (Ret<Object>) msg.obj;
			String retcode = "";
			if (res != null) {
				retcode = res.getRet();
			}
			if ("400009".equals(retcode)) {
				Toast.makeText(getApplicationContext(), "更新失败,用户昵称重复",
						Toast.LENGTH_SHORT).show();
			} else if ("304001".equals(retcode)) {
				Toast.makeText(getApplicationContext(), "更新失败,请稍后重试",
						Toast.LENGTH_SHORT).show();
				// no-exist in server, need call create!
				Logger.i(
						TAG,
						"update profile 304001, need call create profile!");
				// The profile created here carries only a creation time, and the page stays open
				// afterwards, so the user must save again.
				ProfileInfoModel profile = new ProfileInfoModel();
				profile.setCreatTm(System.currentTimeMillis());
				mProfileLogic.createProfileToServer(BaseApplication.getCurrentUserId(),
						profile);
			} else {
				Toast.makeText(getApplicationContext(), "更新失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
