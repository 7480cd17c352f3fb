/*
 * Screen for creating a new pet record or editing an existing one, covering name, category, sex
 * and avatar. The intent action read at start-up chooses the mode: edit mode loads a PetInfo extra
 * into the fields and shows the delete button. An avatar is picked from the album or camera,
 * passed through a crop activity, and written to a temp file whose path is kept in mPhotoFileName.
 * saveData validates the fields and maps the labels to codes into mPet. It then either uploads the
 * photo first, with the add or modify call made once UPLOAD_FILE_SUCCESS arrives, or sends add or
 * modify directly. Server results come back through handleStateMessage, which shows a toast and
 * closes the screen on success.
 */
package cn.sydatro.tortoise.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.FusionMessageType.PetMessageType;
import cn.sydatro.tortoise.common.FusionMessageType.ProfileMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.ImageUtil;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;
import cn.sydatro.tortoise.utils.log.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 新增或编辑宠物信息
 * 
 */
public class NewPetsActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Defaults to the new-pet action and is replaced by any action on the launching intent;
	 * saveData and the upload handler compare it with the edit action to choose modify over add.
	 */
	private String mAction = "cn.sydatro.tortoise.NEWPETS";
	private TextView mTitleTextView;
	private ImageView rightBtn;
	private LinearLayout backBtn;
	private RelativeLayout mPetHeadLay;
	private ImageView mPetHeadImage;
	private EditText mPetNameEt;
	private TextView mPetCidTv;
	private TextView mPetSexTv;
	private Button mDelPetsBtn;
	private ImageLoader imageLoader;
	public PhotoLoader mPhotoLoader;

	private IProfileLogic mProfileLogic;

	/**
	 * Output target for the camera intent; the HEAD_CAMERA result crops this file, not the
	 * returned path.
	 */
	private File mImageFile = null;
	/**
	 * Stays null until a photo is chosen or cropped; while it is non-null, saveData uploads it
	 * before saving the pet.
	 */
	private String mPhotoFileName = null;
	/**
	 * Shared record: filled from the intent in edit mode, updated by saveData, and given the image
	 * id after an upload.
	 */
	private PetInfo mPet = new PetInfo();
	private static final int REFRESH_HEAD = 101;// 刷新图片
	/**
	 * Request codes that onActivityResult switches on, one per step of the avatar flow.
	 */
	private static final int HEAD_CAMERA = 4;// 拍一张照片做为头像
	private static final int HEAD_ALBUM = 5;// 从专辑选择做为头像
	private static final int PHOTO_RESOULT = 6;
	private static String IMAGE_TYPE = ".jpg";// 图像类型
	/**
	 * Size passed to PhotoLoader when showing the stored thumbnail in edit mode.
	 */
	private static final int FACE_WIDTH = 300;
	private static final int FACE_HEIGHT = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pets_activity);
		imageLoader = new ImageLoader(this);
		mPhotoLoader = new PhotoLoader(this, null);

		initView();
		mImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tortoise",
				"tmp_petpic" + IMAGE_TYPE);
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.new_pets_title);

		backBtn = (LinearLayout) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		rightBtn = (ImageView) findViewById(R.id.right_btn);
		rightBtn.setImageResource(R.drawable.icon_publish_selector);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);

		mPetHeadLay = (RelativeLayout) findViewById(R.id.pets_profile_lay);
		mPetHeadLay.setOnClickListener(this);
		mPetHeadImage = (ImageView) findViewById(R.id.pets_header);
		mPetNameEt = (EditText) findViewById(R.id.petsname_edit);
		mPetCidTv = (TextView) findViewById(R.id.petstype_edit);
		mPetSexTv = (TextView) findViewById(R.id.petsgender_edit);

		RelativeLayout tyLay = (RelativeLayout) findViewById(R.id.petstype_lay);
		tyLay.setOnClickListener(this);
		RelativeLayout sexLay = (RelativeLayout) findViewById(R.id.petsgender_lay);
		sexLay.setOnClickListener(this);

		mDelPetsBtn = (Button) findViewById(R.id.btn_del);

		// Edit mode needs both the edit action and extras; any other action only hides the delete
		// button, and a null action keeps the default.
		if (getIntent() != null) {
			if (getIntent().getAction() != null) {
				mAction = getIntent().getAction();
				if ("cn.sydatro.tortoise.EDITPETS".equals(mAction) && getIntent().getExtras() != null) {

					mDelPetsBtn.setVisibility(View.VISIBLE);
					mDelPetsBtn.setOnClickListener(this);

					mPet = (PetInfo) getIntent().getExtras().get("petinfo");
					mTitleTextView.setText(R.string.edit_pets_title);
					if (mPet.getPetName() != null) {
						mPetNameEt.setText(mPet.getPetName());
						mPetNameEt.setSelection(mPet.getPetName().length());
					}
					String cid = mPet.getcId();
					// The fallback is the fourth label, so a null or unknown cid shows as that
					// category.
					String type = Constant.PETS_TYPES[3];
					if (cid != null) {
						if (cid.equals(Constant.PET_CID_W))
							type = Constant.PETS_TYPES[0];
						else if (cid.equals(Constant.PET_CID_L))
							type = Constant.PETS_TYPES[1];
						else if (cid.equals(Constant.PET_CID_B))
							type = Constant.PETS_TYPES[2];
						else if (cid.equals(Constant.PET_CID_O))
							type = Constant.PETS_TYPES[3];
					}
					mPetCidTv.setText(type);

					String sex = null;
					// Any sex value other than SEX_MALE is shown as the second label.
					if (mPet.getPetSex().equals(Constant.SEX_MALE)) {
						sex = Constant.PETS_SEX[0];
					} else {
						sex = Constant.PETS_SEX[1];
					}

					mPetSexTv.setText(sex);
					String petImgId = mPet.getPetImgId();
					if (!StringUtil.isNullOrEmpty(petImgId)) {
						// Only runs when the pet already has an image id; the thumbnail URL is
						// built from that id, and the drawable given here is the fallback image.
						mPhotoLoader.loadPhoto(
								mPetHeadImage,
								new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL, mPet.getPetId(),
										PhotoLoader.FaceSource.Pet, R.drawable.icon_me_mypets,
										"http://files.example:8080/italk-ofs/downloadfile?fileId=" + petImgId,
										FACE_WIDTH, FACE_HEIGHT, mPet.getPetId()));
					}
				} else {
					mDelPetsBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void initLogics() {
		// mProfileLogic is set here, not in onCreate; every server call in this class goes through
		// it.
		mProfileLogic = (IProfileLogic) super.getLogicByInterfaceClass(IProfileLogic.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_done_btn:
		case R.id.right_btn:
			hideInputWindow(this);
			// Saving hides the keyboard first so toasts and dialogs are not hidden behind it.
			saveData();
			break;

		case R.id.pets_profile_lay:
			hideInputWindow(this);
			setProfilePhoto();
			break;
		case R.id.petstype_lay:
			hideInputWindow(this);

			// Turns the current text into the dialog's preselected index, e.g. "陆龟" gives 1; text
			// matching none of the four literals leaves -1, so no item is checked.
			String type = mPetCidTv.getText().toString();
			int selectItem = -1;
			if ("水龟".equals(type))
				selectItem = 0;
			else if ("陆龟".equals(type))
				selectItem = 1;
			else if ("半水栖".equals(type))
				selectItem = 2;
			else if ("其他".equals(type))
				selectItem = 3;

			showPetTypeChoiceDialog(selectItem);
			break;
		case R.id.petsgender_lay:
			hideInputWindow(this);

			String sex = mPetSexTv.getText().toString();
			int selectSexItem = -1;
			if ("公".equals(sex))
				selectSexItem = 0;
			else if ("母".equals(sex))
				selectSexItem = 1;

			showPetSexChoiceDialog(selectSexItem);
			break;
		case R.id.btn_del:
			// Delete is only sent for a pet that has an id; its result arrives as
			// DELETE_PET_SUCCESS or DELETE_PET_FAIL.
			if (mPet != null && mPet.getPetId() != null) {
				mProfileLogic.deletePetToServer(BaseApplication.getCurrentUserId(), mPet.getPetId());
			}
			break;
		default:
			break;
		}
	}

	private void showPetSexChoiceDialog(int selectItem) {
		new AlertDialog.Builder(this).setTitle("选择宠物性别").setSingleChoiceItems(Constant.PETS_SEX, selectItem,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 sets "公" and any other item sets "母"; cancel closes the dialog as
						// soon as a choice is made.
						if (item == 0) {
							mPetSexTv.setText("公");
						} else {
							mPetSexTv.setText("母");
						}
						dialog.cancel();
					}
				}).show();
	}

	private void showPetTypeChoiceDialog(int selectItem) {
		new AlertDialog.Builder(this).setTitle("选择宠物类别").setSingleChoiceItems(Constant.PETS_TYPES, selectItem,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Indexes 0 to 2 set their own labels and any other index falls through to
						// "其他".
						if (item == 0) {
							mPetCidTv.setText("水龟");
						} else if (item == 1) {
							mPetCidTv.setText("陆龟");
						} else if (item == 2) {
							mPetCidTv.setText("半水栖");
						} else {
							mPetCidTv.setText("其他");
						}
						dialog.cancel();
					}
				}).show();
	}

	private void saveData() {
		String name = mPetNameEt.getText().toString();
		String typeStr = mPetCidTv.getText().toString();
		String sexStr = mPetSexTv.getText().toString();

		// Checks run in order name, category, sex; the first empty one shows its toast and stops
		// the save with mPet untouched.
		if (StringUtil.isNullOrEmpty(name)) {
			Toast.makeText(this, "请输入宠物名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isNullOrEmpty(typeStr)) {
			Toast.makeText(this, "请选择宠物类别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isNullOrEmpty(sexStr)) {
			Toast.makeText(this, "请选择宠物性别", Toast.LENGTH_SHORT).show();
			return;
		}
		mPet.setPetName(name);
		// Turns the shown label back into its cid code; text matching none of the labels is stored
		// unchanged as the cid.
		if (typeStr.equals(Constant.PETS_TYPES[0])) {
			typeStr = Constant.PET_CID_W;
		} else if (typeStr.equals(Constant.PETS_TYPES[1])) {
			typeStr = Constant.PET_CID_L;
		} else if (typeStr.equals(Constant.PETS_TYPES[2])) {
			typeStr = Constant.PET_CID_B;
		} else if (typeStr.equals(Constant.PETS_TYPES[3])) {
			typeStr = Constant.PET_CID_O;
		}
		mPet.setcId(typeStr);

		// Anything but the first sex label, including unexpected text, is saved as SEX_FEMALE.
		if (sexStr.equals(Constant.PETS_SEX[0])) {
			sexStr = Constant.SEX_MALE;
		} else {
			sexStr = Constant.SEX_FEMALE;
		}
		mPet.setPetSex(sexStr);

		// With a photo pending, the pet is not saved here; the UPLOAD_FILE_SUCCESS branch stores
		// the image id and then makes the add or modify call.
		if (mPhotoFileName != null) {
			mProfileLogic.uploadUserFace(mPhotoFileName);
		} else {
			if ("cn.sydatro.tortoise.EDITPETS".equals(mAction)) {
				mProfileLogic.modifyPetToServer(BaseApplication.getCurrentUserId(), mPet);
			} else {
				mProfileLogic.addPetToServer(BaseApplication.getCurrentUserId(), mPet);
			}
		}
	}

	private void setProfilePhoto() {
		Dialog mBasicDialog = new AlertDialog.Builder(this).setTitle(R.string.set_photo)
				.setItems(getResources().getStringArray(R.array.dialog_set_photo), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both options need mounted external storage; when it is not mounted the
						// choice does nothing and gives no message.
						Boolean isSdcardExist = Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED);
						switch (which) {
						case 0:
							if (isSdcardExist) {
								// 相册选择图片
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_PICK);
								intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, HEAD_ALBUM);
							}
							break;
						case 1:
							try {
								if (isSdcardExist) {
									// 拍照
									Intent intent = new Intent();
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra("orientation", 0);
									// The camera writes the full-size picture to mImageFile rather
									// than returning it in the result intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
									startActivityForResult(intent, HEAD_CAMERA);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}).create();
		mBasicDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick or crop, leave mPhotoFileName and
		// the avatar as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case HEAD_CAMERA:
				// 拍照返回
				String filePathName = null;
				if (data != null && data.getData() != null) {
					filePathName = getPath(data.getData());
				}
				// If no path can be read from the result, the temp avatar path is used instead;
				// cropping still starts from mImageFile.
				if (StringUtil.isNullOrEmpty(filePathName)) {
					filePathName = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/tortoise/tmp_profilepic.jpg";
				}
				mPhotoFileName = filePathName;
				if (!StringUtil.isNullOrEmpty(filePathName))
					startPhotoZoom(Uri.fromFile(mImageFile), PHOTO_RESOULT, this); // 根据新图片路径拉伸图片
				break;
			case HEAD_ALBUM:
				// 相册选择图片返回
				if (data != null) {
					Uri uri = data.getData();
					// 解析获得文件路径
					String path = null;
					if (uri != null) {
						if (uri.toString().startsWith("content")) {
							path = getPath(uri);
						} else {
							path = uri.toString().substring(uri.toString().indexOf(":") + 3);
						}
					}
					// Percent-escapes are decoded so paths with non-ASCII names work; the
					// one-argument decode is the fallback if UTF-8 is not accepted.
					if (path != null) try {
						// 得到中文路径
						path = URLDecoder.decode(path, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						path = URLDecoder.decode(path);
					}
					mPhotoFileName = path;
					// The crop is started from the original URI even if no path could be parsed
					// from it.
					startPhotoZoom(uri, PHOTO_RESOULT, this); // 根据新图片路径拉伸图片
				}
				break;
			case PHOTO_RESOULT:
				// 处理裁剪后的头像
				if (data != null) {
					final Bundle extras = data.getExtras();
					if (extras != null) {
						// The cropped image arrives as a bitmap in the "data" extra because
						// startPhotoZoom asks for return-data.
						Bitmap bitmap = extras.getParcelable("data");
						if (bitmap != null) {
							// The crop goes to the temp path, never over the picked original.
							mPhotoFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
									+ "/tortoise/tmp_profilepic.jpg";
							Logger.i("petdev", "mPhotoFileName= " + mPhotoFileName);
							// The cropped bitmap is written to mPhotoFileName, the temp
							// tmp_profilepic.jpg path; that file is what saveData uploads.
							FileUtil.byteToFile(ImageUtil.bitmap2Bytes(bitmap), mPhotoFileName);

							// The bitmap is shown now and again 150 ms later through REFRESH_HEAD,
							// which handleStateMessage handles.
							imageLoader.fadeInDisplay(mPetHeadImage, bitmap);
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
	}

	@SuppressWarnings("deprecation")
	private String getPath(Uri uri) {
		// Asks the media store for the DATA column of the URI and reads the first row; an empty
		// string comes back when no cursor is returned.
		String[] projection = { android.provider.MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String path = "";
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			// managedQuery ties the cursor to the activity, and it is closed here only below API
			// level 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 裁剪图片
	 * 
	 */
	public static void startPhotoZoom(Uri uri, int result, Activity context) {
		// Asks the system crop activity for a square 120x120 crop returned inline; the result goes
		// back to the given activity under the given request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		context.startActivityForResult(intent, result);
	}

	/**
	 * 处理后台消息
	 * 
	 * @param msg
	 */
	protected void handleStateMessage(Message msg) {
		// Success cases close the screen after their toast; failure cases only show a toast so the
		// user can retry.
		super.handleStateMessage(msg);
		switch (msg.what) {
		case REFRESH_HEAD:
			Bitmap bt = (Bitmap) msg.obj;
			if (bt != null) {
				imageLoader.fadeInDisplay(mPetHeadImage, bt);
			}
			break;
		case PetMessageType.ADD_PET_SUCCESS: // 添加宠物成功
			Toast.makeText(getApplicationContext(), "添加宠物成功", Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case PetMessageType.ADD_PET_ERROR: // 添加宠物失败
			Toast.makeText(getApplicationContext(), "添加宠物失败", Toast.LENGTH_SHORT).show();
			break;
		case PetMessageType.DELETE_PET_SUCCESS: // 删除宠物成功
			this.finish();
			Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
			break;
		case PetMessageType.DELETE_PET_FAIL: // 删除宠物失败
			Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
			break;
		case PetMessageType.MODIFY_PET_SUCCESS: // 修改宠物成功
			Toast.makeText(getApplicationContext(), "修改宠物信息成功", Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case PetMessageType.MODIFY_PET_FAIL: // 修改宠物失败
			Toast.makeText(getApplicationContext(), "修改宠物信息失败", Toast.LENGTH_SHORT).show();
			break;
		case ProfileMessageType.UPLOAD_FILE_SUCCESS: // 头像上传完成
			@SuppressWarnings("unchecked")
			Ret<Object> result = (Ret<Object>) msg.obj;
			String ret = result.getRet();
			FileDesc desc = (FileDesc) result.getObj();
			// The pet is saved only when the upload result code is "10000000" and a file
			// description is returned; any other result does nothing and shows no message.
			if ("10000000".equals(ret) && desc != null) {
				// 上传图片成功,通知后台做相关更改
				String imgid = desc.getId();
				Logger.i("petdev", "imgid = " + imgid);
				mPet.setPetImgId(imgid);

				if ("cn.sydatro.tortoise.EDITPETS".equals(mAction)) {
					// In edit mode the locally stored avatar file is deleted before modifying,
					// since the pet now points to the new image id.
					if (mPet.getPetAvarLocal() != null) {
						FileUtil.deleteFiles(mPet.getPetAvarLocal());
					}
					mProfileLogic.modifyPetToServer(BaseApplication.getCurrentUserId(), mPet);
				} else {
					mProfileLogic.addPetToServer(BaseApplication.getCurrentUserId(), mPet);
				}
			}
			break;
		case ProfileMessageType.UPLOAD_FILE_ERROR: // 头像上传失败
			Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
