/*
 * Screen for composing a market listing: text of up to 250 characters plus photos picked from the
 * gallery or taken with the camera, shown in a grid whose first cell opens the photo chooser.
 * Tapping publish either sends the post at once, when the grid holds only that first cell, or
 * starts a background upload of the grid's list. Each per-file result arrives in
 * handleStateMessage, which sorts it into success and failure lists; after the last one it builds
 * the post from the successful file ids and publishes it on another thread. The publish result
 * shows a toast and closes the screen. Leaving with unsaved text or photos asks for confirmation
 * first.
 */
package cn.sydatro.tortoise.ui.plusmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.Constant;
import cn.sydatro.tortoise.common.FusionMessageType.BlogMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.BlogPublishRespBean;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogFeedPhotoAdapter;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布商品
 */
public class GoodsPublishActivity extends BasicActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Obtained in initLogics from onCreate, before any click can reach uploadImage or publishBlog.
	 */
	private IBlogLogic mBlogLogic;
	private EditText mFeedContent;
	private Button mPublishBtn;
	private ImageButton mTakePhoto;
	private ImageButton mTakeVideo;
	private TextView currentTextLength;
	private BlogFeedPhotoAdapter photoAdapter;
	/**
	 * Snapshot of the adapter's list, taken on the upload thread; handleStateMessage compares the
	 * number of results against its size to detect the last upload.
	 */
	private List<Uri> uploadedPhotoList;

	/**
	 * These lists accumulate per-file results across UPLOAD_FILE_* messages; only the success list
	 * feeds the post's source ids.
	 */
	private List<FileDesc> uploadedSuccessList = new ArrayList<FileDesc>();
	private List<FileDesc> uploadedFailList = new ArrayList<FileDesc>();

	private static final String TAG = "GoodsPublishActivity";

	/**
	 * Both are constant expressions, so they can serve as case labels in onActivityResult's
	 * switch; they tell camera and gallery results apart.
	 */
	private final int cameraRequestCode = 3;
	private final int galleryRequestCode = 2;

	/**
	 * The path is fixed when the activity is constructed, so every camera capture in this instance
	 * writes to, and is read back from, the same file.
	 */
	private File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "tmp_pic_"
			+ SystemClock.currentThreadTimeMillis() + ".jpg");

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		// 单张图片上传结果; a failed upload counts as failed
		case BlogMessageType.UPLOAD_FILE_ERROR:
		case BlogMessageType.UPLOAD_FILE_SUCCESS: {
			Ret result = (Ret) msg.obj;
			String ret = result.getRet();
			FileDesc desc = (FileDesc) result.getObj();
			desc.getUri();
			if ("10000000".equals(ret)) {
				uploadedSuccessList.add(desc);
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				uploadedFailList.add(desc);
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
			// 上传完毕后发布博客
			if ((uploadedSuccessList.size() + uploadedFailList.size() + 1) == uploadedPhotoList
					.size()) {
				// Failed uploads are left out, so the post goes out with whatever succeeded.
				BlogBean blogBean = getBlogBean(uploadedSuccessList);
				publishBlog(blogBean);
			}
			break;
		}
		// 发布失败
		case BlogMessageType.PUBLISH_MESSAGE_ERROR: {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			// Closing on failure discards the typed text and the selected photos.
			finish();
			break;
		}
		// 发布结果
		case BlogMessageType.PUBLISH_MESSAGE_SUCCESS: {
			dismissProgressDialog();
			Ret result = (Ret) msg.obj;
			BlogPublishRespBean responseBean = (BlogPublishRespBean) result.getObj();
			ResultBean resultBean = responseBean.getResult();
			int retCode = resultBean.getRetCode();
			// The success message still carries a server result code; only 0 counts as published,
			// and the screen closes either way.
			if (retCode == 0) {
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT)
						.show();
			}
			finish();
			break;
		}
		}
		super.handleStateMessage(msg);
	}

	/**
	 * Joins the ids with commas; for example ids "a" and "b" give "a,b," and the trailing comma is
	 * cut to leave "a,b". An empty list leaves sourceId empty and skips the cut, which would
	 * otherwise call substring with end -1.
	 */
	private BlogBean getBlogBean(List<FileDesc> list) {
		String sourceId = "";
		for (FileDesc fileDesc : list) {
			String id = fileDesc.getId();
			sourceId += id + ",";
		}
		if (!TextUtils.isEmpty(sourceId)) {
			sourceId = sourceId.substring(0, sourceId.length() - 1);
		}

		BlogBean blogBean = new BlogBean();
		blogBean.setText(mFeedContent.getText().toString());
		blogBean.setUserId(BaseApplication.getCurrentUserId());
		blogBean.setSourceId(sourceId);
		blogBean.setCid(Constant.CID_MARKET);
		// Geo, tag id and title are fixed values rather than taken from the user or the device.
		blogBean.setGeo("122.01,90.122");
		blogBean.setDevice("android");
		blogBean.setTagId(2);
		blogBean.setTitle("11");
		return blogBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_publish);
		initLogics();
		initView();
	}

	private void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.title_textView);
		titleTextView.setText(R.string.sns_publish_good);
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.back);
		ImageView publishBtn = (ImageView) findViewById(R.id.right_btn);
		publishBtn.setVisibility(View.VISIBLE);
		publishBtn.setImageResource(R.drawable.icon_publish_selector);
		publishBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		mFeedContent = (EditText) findViewById(R.id.sns_publish_et);
		mFeedContent.addTextChangedListener(this);
		currentTextLength = (TextView) findViewById(R.id.text_size_tv);
		GridView photoGridView = (GridView) findViewById(R.id.photo_gridView);
		// The adapter owns the photo list; the publish, back and upload paths all read it through
		// getPhotoList.
		photoAdapter = new BlogFeedPhotoAdapter(this);
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(this);
		photoGridView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//从相册中选图片返回的消息处理
		if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
			if (data != null) {
				Uri selectedImage = data.getData();
				photoAdapter.addPhoto(selectedImage);
				Logger.d(TAG, "onActivityResult uri = " + selectedImage.getPath());
			} 
		}
		
		//从摄像机取图片返回的消息处理
		else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			Logger.d(TAG, "onActivityResult requestCode = " + requestCode);
			switch (requestCode) {
				case galleryRequestCode: {
					Uri uri = data.getData();
					Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
					photoAdapter.addPhoto(uri);
					break;
				}
				case cameraRequestCode:
				{
					try {
						// The camera wrote to sdcardTempFile through EXTRA_OUTPUT; insertImage
						// copies that file into the media store and returns its Uri as a string,
						// which is parsed for the adapter. Any exception is logged and no photo is
						// added.
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), sdcardTempFile.getAbsolutePath(), null, null));
						photoAdapter.addPhoto(uri);
						Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
					} catch (FileNotFoundException e) {
						Logger.e(TAG, e.toString());
					} catch (Exception e) {
						Logger.e(TAG, e.toString());
					}
					
					break;
				}

			}
		}
	}

	/**
	 * Runs the request off the UI thread; the outcome is handled by the PUBLISH_MESSAGE_* cases in
	 * handleStateMessage.
	 */
	private void publishBlog(final BlogBean blogBean) {
		new Thread() {
			public void run() {
				mBlogLogic.publishBlog(BaseApplication.getCurrentUserId(), blogBean);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		hideSoftInputFromWindow();
		switch (id) {
		case R.id.right_btn: {
			mFeedContent.clearFocus();
			List<Uri> photoList = photoAdapter.getPhotoList();
			// A list of size 1 holds only the add-photo cell, so there is nothing to upload and
			// the post is built straight from uploadedSuccessList without an upload round.
			if (photoList.size() == 1) {
				// 没有图片直接发布
				showProgressDialog();
				BlogBean blogBean = getBlogBean(uploadedSuccessList);
				publishBlog(blogBean);
			} else {
				// Here the progress dialog stays up until handleStateMessage publishes after the
				// last upload result and then handles the publish message.
				showProgressDialog();
				uploadImage();
			}
			break;
		}
		case R.id.back: {
			hideInputWindow(GoodsPublishActivity.this);
			String feedText = mFeedContent.getText().toString();
			List<Uri> photoLst = photoAdapter.getPhotoList();
			// This is the same test as the back key in onKeyDown: no text and no photo beyond the
			// add-photo cell closes at once, and anything else asks first.
			if (StringUtil.isNullOrEmpty(feedText) && photoLst.size() <= 1) {
				finish();
			} else {
				showSaveTipDialog();
			}
			break;
		}
		}

	}

	// 显示保存提示对话框
	private void showSaveTipDialog() {
		// The positive button only dismisses and keeps the draft; the negative button closes the
		// screen.
		Dialog mDialog = new AlertDialog.Builder(GoodsPublishActivity.this)
				.setTitle("提示").setMessage("您刚刚编辑的数据将会丢失，确定退出吗？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				}).create();
		mDialog.show();
	}

	/**
	 * The list snapshot is stored before the upload starts, so the completion count in
	 * handleStateMessage has a size to compare against.
	 */
	private void uploadImage() {
		new Thread() {
			public void run() {
				uploadedPhotoList = photoAdapter.getPhotoList();
				mBlogLogic.uploadImage(photoAdapter.getPhotoList());
			};
		}.start();
	}

	@Override
	protected void initLogics() {
		mBlogLogic = (IBlogLogic) getLogicByInterfaceClass(IBlogLogic.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter shows the current length, and texts over 250 are cut. Example: pasting up to
		// 260 characters sets the counter to 260, then 250; setText then triggers this method
		// again with length 250, which ends the recursion.
		currentTextLength.setText(String.valueOf(s.length()));
		// 最多保留250个字符
		if (s.length() > 250) {
			currentTextLength.setText(String.valueOf(250));
			mFeedContent.setText(s.subSequence(0, 250));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideSoftInputFromWindow();
		// Position 0 is the add-photo cell; tapping a photo does nothing.
		if (position == 0) {
			showPhotoDialog();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Logger.i("dev_user", "onItemLongClick " + position);
		// Returning true for a photo consumes the gesture; the add-photo cell returns false, so it
		// cannot be deleted.
		if (position != 0) {
			photoAdapter.delete(position);
			return true;
		}
		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the activity open while the confirm dialog is shown; with nothing
		// entered the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInputFromWindow();
			String content = mFeedContent.getText().toString();
			List<Uri> photoLst = photoAdapter.getPhotoList();
			if (StringUtil.isNullOrEmpty(content) && photoLst.size() <= 1) {
				;
			} else {
				showSaveTipDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 显示照片对话框
	private void showPhotoDialog() {
		AlertDialog.Builder builder; // Builder来构造AlertDialog
		builder = new AlertDialog.Builder(this);

		Dialog mBasicDialog = builder
				.setItems(getResources().getStringArray(R.array.dialog_set_photo),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both options need external storage mounted; otherwise the choice
								// does nothing.
								Boolean isSdcardExist = Environment
										.getExternalStorageState().equals("mounted");

								switch (which) {
								// 在相册中选取
								case 0: {
									if (isSdcardExist) {
										Intent i = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(i, galleryRequestCode);
									}
									break;
								}
								// 利用照相机拍照
								case 1: {
									if (isSdcardExist) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										Uri u;
										// The camera saves the full image to sdcardTempFile, which
										// onActivityResult then imports into the media store.
										u = Uri.fromFile(sdcardTempFile);
										intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", 480);
										intent.putExtra("outputY", 480);
										intent.putExtra("return-data", true);
										startActivityForResult(intent, cameraRequestCode);
									}
									break;
								}
								default:
									break;
								}
							}
						}).create();
		mBasicDialog.show();
	}

}
