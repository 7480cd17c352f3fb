/*
 * Screen for publishing a topic post with a title, body text capped at 250 characters, and photos
 * from the gallery or camera. Photos collect in a grid adapter whose first entry acts as the
 * add-photo cell. Publishing with no other entries sends the post at once. Otherwise the adapter's
 * photo list goes to the upload logic on a background thread, and each upload result message is
 * sorted into a success or fail list. Once results have arrived for every photo, the successful
 * file ids are joined into the post and published, and the publish result closes the screen.
 * Leaving with unsaved input asks for confirmation.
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

public class TopicPublishActivity extends BasicActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final static String TAG = "TopicPublishActivity";
	private EditText mFeedContent;
	private TextView currentTextLength;
	private ImageButton mTakePhoto;
	private ImageButton mTakeVideo;
	private IBlogLogic mBlogLogic;
	private Button mPublishBtn;
	private EditText mTitleEdit;
	@SuppressWarnings("unchecked")
	private List<FileDesc> uploadedSuccessList = new ArrayList<FileDesc>();
	@SuppressWarnings("unchecked")
	private List<FileDesc> uploadedFailList = new ArrayList<FileDesc>();
	/**
	 * Snapshot of the adapter's list taken when the upload starts. Its size minus the add-photo
	 * entry is the number of upload results the handler waits for.
	 */
	private List<Uri> uploadedPhotoList;
	/**
	 * These are final fields with constant initializers, which lets them serve as case labels in
	 * onActivityResult.
	 */
	private final int cameraRequestCode = 3;
	private final int galleryRequestCode = 2;
	private BlogFeedPhotoAdapter photoAdapter;
	/**
	 * One temp path per activity instance, named from the thread time at construction. The camera
	 * writes into it and onActivityResult reads it back, so repeated captures reuse the same path.
	 */
	private File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "tmp_pic_"
			+ SystemClock.currentThreadTimeMillis() + ".jpg");

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		case BlogMessageType.UPLOAD_FILE_ERROR: // a failed upload counts as failed
		case BlogMessageType.UPLOAD_FILE_SUCCESS:	
			// Success is decided only by the ret string below, not by which of the two message
			// types arrived.
			Ret<Object> result = (Ret<Object>) msg.obj;
			String ret = result.getRet();
			FileDesc obj = (FileDesc) result.getObj();
			obj.getUri();
			// Only a ret equal to this exact string adds the file to the success list. Any other
			// value puts it in the fail list, even on an UPLOAD_FILE_SUCCESS message.
			if ("10000000".equals(ret)) {
				uploadedSuccessList.add(obj);
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				uploadedFailList.add(obj);
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
			//　如果所有图片上传完成，发布feed
			if (uploadedSuccessList.size() + uploadedFailList.size() + 1 == uploadedPhotoList.size()) {
				// The plus one accounts for the add-photo entry in uploadedPhotoList. With three
				// entries (the cell plus two photos), the second result gives 2+0+1 = 3, so the
				// post goes out with whichever ids succeeded. Failures still count toward the
				// total.
				BlogBean blogBean = getBlogBean(uploadedSuccessList);
				publishBlog(blogBean);
			}			
			break;
		case BlogMessageType.PUBLISH_MESSAGE_SUCCESS:
			dismissProgressDialog();
			// Same rule as elsewhere: only a retCode of 0 counts as published, and either way the
			// screen closes.
			Ret<Object> result1 = (Ret<Object>) msg.obj;
			BlogPublishRespBean responseBean = (BlogPublishRespBean) result1.getObj();
			ResultBean resultBean = responseBean.getResult();
			int retCode = resultBean.getRetCode();
			if (retCode == 0) {
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		case BlogMessageType.PUBLISH_MESSAGE_ERROR:
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		super.handleStateMessage(msg);
	}
	
	/**
	 * Joins the ids as "a,b" with no trailing comma. An empty list gives "" and skips the trim,
	 * which would throw on substring(0, -1).
	 */
	private BlogBean getBlogBean(List<FileDesc> uploadedSuccessList) {
		String sourceId = "";
		for (FileDesc fileDesc : uploadedSuccessList) {
			String id = fileDesc.getId();
			sourceId = sourceId + id + ",";
		}
		if (!TextUtils.isEmpty(sourceId)) {
			sourceId = sourceId.substring(0, sourceId.length() - 1);
		}
		BlogBean blogBean = new BlogBean();
		blogBean.setText(mFeedContent.getText().toString());
		blogBean.setUserId(BaseApplication.getCurrentUserId());
		blogBean.setSourceId(sourceId);
		//Topic ID
		blogBean.setCid(Constant.CID_TOPIC);
		blogBean.setGeo("122.01,90.122");
		blogBean.setDevice("android");
		blogBean.setTagId(2);
		// Only the body field has the length watcher, so the title has no 250-character cap.
		blogBean.setTitle(mTitleEdit.getText().toString());
		return blogBean;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_publish);
        initLogics();
        initView();
    }
    
    private void initView() {
    	((TextView) findViewById(R.id.title_textView)).setText(R.string.sns_publish_topic);
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.back);
		ImageView publishBtn = (ImageView) findViewById(R.id.right_btn);
		publishBtn.setVisibility(View.VISIBLE);
		publishBtn.setImageResource(R.drawable.icon_publish_selector);
		publishBtn.setOnClickListener(this);
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		mFeedContent = (EditText) findViewById(R.id.sns_publish_et);
		mTitleEdit = (EditText) findViewById(R.id.sns_publish_title_et);
		mFeedContent.addTextChangedListener(this);
		//当前已经输入文本长度
		currentTextLength = (TextView) findViewById(R.id.text_size_tv);
	
		GridView photoGridView = (GridView)findViewById(R.id.photo_gridView);	
		photoAdapter = new BlogFeedPhotoAdapter(this);
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(this);
		photoGridView.setOnItemLongClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery path needs the returned intent, because the picked image's URI comes from
		// its data.
		if (galleryRequestCode == requestCode && RESULT_OK == resultCode && null != data) { // 如果是直接从相册获取
			Uri uri = data.getData();
			photoAdapter.addPhoto(uri);
			Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
		} else if (cameraRequestCode == requestCode && RESULT_OK == resultCode) {
    		Logger.d(TAG, "onActivityResult requestCode = " + requestCode);
			switch (requestCode) {
			    case galleryRequestCode: {
				    Uri uri = data.getData();
				    Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
					photoAdapter.addPhoto(uri);
					break;
			    }
				case cameraRequestCode: {
					try {
						// insertImage copies the temp file into the media store and returns a URI
						// string for the grid. If that fails, including a missing file, the error
						// is logged and no photo is added.
						Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), sdcardTempFile.getAbsolutePath(), null, null));
						photoAdapter.addPhoto(uri);
						Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
						break;  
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
	
	private void publishBlog(final BlogBean blogBean) {
		new Thread() {
			public void run() {
    			mBlogLogic.publishBlog(BaseApplication.getCurrentUserId(), blogBean);
    		}
    	}.start();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		hideSoftInputFromWindow();
		switch (id) {
		case R.id.back: {
			hideInputWindow(this);
			String title = mTitleEdit.getText().toString();
			String content = mFeedContent.getText().toString();
			List<Uri> photoLst = photoAdapter.getPhotoList();
			// A size above 1 means at least one real photo beyond the add-photo entry. Any title,
			// body text or photo triggers the discard prompt.
			if (!StringUtil.isNullOrEmpty(title) || !StringUtil.isNullOrEmpty(content) || photoLst.size() > 1) {
				showSaveTipDialog();
			} else {
				finish();
			}
			break;
		}
		case R.id.right_btn: {
			mFeedContent.clearFocus();
			List<Uri> photoList = photoAdapter.getPhotoList();
			// Only the add-photo entry is present, so the post is published directly with the
			// success list as it stands.
			if (photoList.size() == 1) {
				showProgressDialog();
				publishBlog(getBlogBean(uploadedSuccessList));
			} else {
				showProgressDialog();
				// With photos present, publishing is deferred until handleStateMessage has seen a
				// result for each upload.
				uploadImage();
			}
			break;
		}
		}
	}
	
	private void showSaveTipDialog() {
		// The positive button only dismisses the dialog, and the negative button discards the
		// input by finishing the screen.
		Dialog mDialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您刚刚编辑的数据将会丢失，确定退出吗？")
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.dismiss();
				}
			}).create();
			mDialog.show();
	}	
	
	private void uploadImage() {
		new Thread() {
			public void run() {
				// Assigned before the upload call, because handleStateMessage compares result
				// counts against this list's size.
				uploadedPhotoList = photoAdapter.getPhotoList();
				mBlogLogic.uploadImage(photoAdapter.getPhotoList());
			}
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 当前输入字符长度
		currentTextLength.setText(String.valueOf(s.length()));
		// 字符长度限制
		if (s.length() > 250) {
			currentTextLength.setText("250");
			mFeedContent.setText(s.subSequence(0, 250));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideSoftInputFromWindow();
		// Only the first cell, the add-photo entry, opens the picker dialog. Taps on photo cells
		// do nothing.
		if (position == 0) {
			showPhotoDialog();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Logger.i("dev_user", "onItemLongClick " + position);
		// A long press on a photo removes it and consumes the event. Position 0 returns false, so
		// the add-photo cell cannot be deleted.
		if (position != 0) {
			photoAdapter.delete(position);
			return true;
		}
		return false;
	}
	
	private void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog mBasicDialog = builder.setItems(getResources().getStringArray(R.array.dialog_set_photo), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both options require mounted external storage. Without it, neither intent is
				// launched.
				Boolean isSdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				switch (which) {
				case 0:
					if (isSdcardExist) {
						// 本地获取图片
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, galleryRequestCode);
					}
					break;

				case 1:
					if (isSdcardExist) {
						// 照相获取图片
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						// The camera saves its full image to sdcardTempFile, which the
						// cameraRequestCode branch of onActivityResult then inserts into the media
						// store.
						Uri outputUri = Uri.fromFile(sdcardTempFile);
						intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);		
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 480);
						intent.putExtra("outputY", 480);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, cameraRequestCode);
					}
					break;
				}
			}
		}).create();
		mBasicDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the toolbar back check. Returning true holds the screen open while the discard
		// prompt shows, and without unsaved input the key falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInputFromWindow();
			String title = mTitleEdit.getText().toString();
			String content = mFeedContent.getText().toString();
			List<Uri> photoLst = photoAdapter.getPhotoList();
			if (!StringUtil.isNullOrEmpty(title) || !StringUtil.isNullOrEmpty(content) || photoLst.size() > 1) {
				showSaveTipDialog();
				// Consumes the back key so the default handling does not close the screen under
				// the dialog.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
}
