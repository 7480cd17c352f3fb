/*
 * Lets the user write a blog entry of up to 250 characters, attach gallery or camera photos in a
 * grid, pick one of their pets, and publish. Publishing runs in stages. onClick validates the
 * draft and resolves the pet. publishFeed then either posts at once when there are no photos or
 * starts a background upload. handleStateMessage collects one result per photo and, once every
 * photo has reported, builds a BlogBean from the successful file ids and posts it on another
 * thread. Index 0 of the adapter's photo list is treated as the add button, so real photo counts
 * are the list size minus one throughout.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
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
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表日志界面
 * @see {@link BasicActivity}
 * @see {@link View.OnClickListener}
 * @see {@link TextWatcher}
 * @see {@link AdapterView.OnItemClickListener}
 * @see {@link AdapterView.OnItemLongClickListener}
 */
public class BlogFeedPublishActivity extends BasicActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "BlogFeedPublishActivity";

	/**
	 * Filled by handleStateMessage as each upload reports, split by outcome; only the success
	 * list's ids reach the published post.
	 */
	private List<FileDesc> uploadedSuccessList = new ArrayList<FileDesc>();
	private List<FileDesc> uploadedFailList = new ArrayList<FileDesc>();
	/**
	 * Snapshot of the adapter's list taken on the upload thread; its size, which includes the
	 * add-button slot, is the number of upload results to wait for.
	 */
	private List<Uri> uploadedPhotoList;
	
	/**
	 * Single fixed file the camera writes into; each capture reuses it, and onActivityResult
	 * copies it into the media store before adding it to the grid.
	 */
	private File sdcardTempFile = null;
	
	private EditText mFeedContent;
	private TextView currentTextLength;
	private Button mPublishBtn;
	private BlogFeedPhotoAdapter photoAdapter;
	private IBlogLogic mBlogLogic;
	private IProfileLogic mProfileLogic;
	private ImageButton mTakePhoto;
	private ImageButton mTakeVideo;
	/**
	 * Set directly when the user has exactly one pet, or from the choice dialog; publishFeed and
	 * the upload-complete check both require it to be non-null.
	 */
	private String mSelectedPetId = null;
	/**
	 * Last choice in the pet dialog, passed back so reopening the dialog pre-checks it; -1 means
	 * nothing is checked.
	 */
	private int mSelectedIndex = -1;
	
	
	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		// Per-photo upload result; error code "10000000" counts as success, anything else (a
		// network failure carries none) as failure.
		case BlogMessageType.UPLOAD_FILE_ERROR:
		case BlogMessageType.UPLOAD_FILE_SUCCESS: {
			Ret ret = (Ret) msg.obj;
			String errorCode = ret.getRet();
			FileDesc desc = (FileDesc) ret.getObj();
			desc.getUri();
			if("10000000".equals(errorCode)) {
				uploadedSuccessList.add(desc);
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
			}
			else {
				uploadedFailList.add(desc);
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
			// 照片列表第一项是添加按钮，所以要加1
			if((uploadedSuccessList.size()+uploadedFailList.size()+1) == uploadedPhotoList.size() && mSelectedPetId != null) {
				BlogBean blogBean = getBlogBean(uploadedSuccessList, mSelectedPetId);
				publishBlog(blogBean);
			}
			break;
		}
		
		// A response counts as published only when the result body's retCode is 0; the activity
		// finishes either way, discarding the draft.
		case BlogMessageType.PUBLISH_MESSAGE_SUCCESS: {	
			dismissProgressDialog();
			Ret result = (Ret)msg.obj;
			BlogPublishRespBean responseBean = (BlogPublishRespBean)result.getObj();
			ResultBean resultBean = responseBean.getResult();
			int retCode = resultBean.getRetCode();
			if(retCode == 0){
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show(); 
			}
			finish();
			break;
		}
		case BlogMessageType.PUBLISH_MESSAGE_ERROR:{
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		}
		super.handleStateMessage(msg);
	}
	
	/**
	 * 通过uploadedSuccessList和宠物id得到BlogBean
	 * 
	 * @param uploadedSuccessList
	 * @param petId
	 * @return blogBean
	 */
	private BlogBean getBlogBean(List<FileDesc> uploadedSuccessList, String petId) {
		// Joins the ids with commas and trims the trailing one, so ids a and b give "a,b"; with no
		// uploads the string stays blank and is not trimmed.
		String sourceId = "";
		for(FileDesc fileDesc : uploadedSuccessList) {
			String id = fileDesc.getId();
			sourceId += (id+",");
		}
		
		if (!TextUtils.isEmpty(sourceId)) {
			sourceId = sourceId.substring(0, sourceId.length() - 1);
		}
		
		BlogBean blogBean = new BlogBean();
		blogBean.setText(mFeedContent.getText().toString());
		blogBean.setUserId(BaseApplication.getCurrentUserId());
		blogBean.setSourceId(sourceId);
		blogBean.setCid(Constant.CID_BLOG);
		
		// Geo, device, tag id and title are fixed literals; only the text, user, pet and source
		// ids come from the current state.
		blogBean.setGeo("122.01,90.122");
		blogBean.setDevice("android");
		blogBean.setPetId(petId);
		blogBean.setTagId(2);
		blogBean.setTitle("11");
		return blogBean;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_feed_publish);
		
		// Built once per activity instance under external storage; showPhotoDialog hands it to the
		// camera as EXTRA_OUTPUT.
		sdcardTempFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/tortoise", "tmp_pic.jpg");
		
		initLogics();
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.title_textView)).setText(R.string.sns_publish_feed);
		LinearLayout backBtn = ((LinearLayout)findViewById(R.id.back));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		ImageView publishBtn = ((ImageView)findViewById(R.id.right_btn));
		publishBtn.setImageResource(R.drawable.icon_publish_selector);
		publishBtn.setVisibility(View.VISIBLE);
		publishBtn.setOnClickListener(this);
		
		mFeedContent = (EditText) findViewById(R.id.sns_publish_et);
		mFeedContent.addTextChangedListener(this);
		currentTextLength = (TextView) findViewById(R.id.text_size_tv);
		GridView photoGridView = (GridView) findViewById(R.id.photo_gridView);
		photoAdapter = new BlogFeedPhotoAdapter(this);
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(this);
		photoGridView.setOnItemLongClickListener(this);
	}

	/**
	 * Request codes that tie onActivityResult back to the intent showPhotoDialog started.
	 */
	private final int cameraRequestCode = 3;
    private final int galleryRequestCode = 2;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A gallery pick carries the chosen image's Uri in the result intent; a camera capture is
		// read back from sdcardTempFile instead.
		if (requestCode == galleryRequestCode && resultCode == RESULT_OK 
				&& data != null) {
			Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
			photoAdapter.addPhoto(selectedImage);
			Logger.d(TAG, "onActivityResult uri = " + selectedImage.getPath());
		} else if(requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			Logger.d(TAG, "onActivityResult requestCode = " + requestCode);
			switch (requestCode) {
			case cameraRequestCode:
				try {
					 // insertImage copies the temp file into the media store and returns a content
					 // Uri string; any exception, including a missing file, is logged and the grid
					 // is left unchanged.
					 Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), sdcardTempFile.getAbsolutePath(), null, null));
					photoAdapter.addPhoto(uri);
					Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
				} catch (FileNotFoundException e) {
					Logger.e(TAG, e.toString());
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
				}
				break;
			case galleryRequestCode:
				Uri uri = data.getData();
				Logger.d(TAG, "onActivityResult uri = " + uri.getPath());
				photoAdapter.addPhoto(uri);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Posting runs off the UI thread; the progress dialog stays up until a PUBLISH_MESSAGE_*
	 * message arrives in handleStateMessage.
	 */
	private void publishBlog(final BlogBean blogBean){
		new Thread(){
			public void run() {
				mBlogLogic.publishBlog(BaseApplication.getCurrentUserId(), blogBean);
			};
		}.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_btn:
		case R.id.right_done_btn:
			List<Uri> photoList = photoAdapter.getPhotoList();
			// Publishing needs at least one real photo (a size of 2 counts the add button) or
			// non-empty text.
			if ((photoList != null && photoList.size() >= 2 )
					|| !StringUtil.isNullOrEmpty(mFeedContent.getText().toString())) {
				hideSoftInputFromWindow();
				mFeedContent.clearFocus();
				
				// With no pets the user is sent to add one and nothing is published; the draft
				// stays in place.
				List<PetInfo> petList = mProfileLogic.getAllPets(BaseApplication.getCurrentUserId());
				if (petList == null || petList.size() < 1) {
					Toast.makeText(getApplicationContext(), "请添加宠物信息", Toast.LENGTH_SHORT).show();
					Intent i = new Intent("cn.sydatro.tortoise.NEWPETS");
					startActivity(i);
					return ;
				}
				
				// 如果只有一个宠物，就直接默认发表他的日志
				if (petList.size() == 1) {
					PetInfo pet = petList.get(0);

					if (pet != null) {
						mSelectedPetId = pet.getPetId();
						publishFeed();
					}
				} else {// 如果有两个或两个以上宠物，就弹出个对话框供选择发表哪个宠物的日志
					// Two or more pets: the dialog's choice sets the pet and calls publishFeed
					// itself.
					showPetsListDialog(petList, mSelectedIndex);
				}
			}else{
				Toast.makeText(getApplicationContext(), "请添加日志信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back:
			hideSoftInputFromWindow();
			String content = mFeedContent.getText().toString();
			List<Uri> photoLst = photoAdapter.getPhotoList();
			// Same discard check as onKeyDown: any text, or a photo beyond the add button, prompts
			// before leaving.
			if (!StringUtil.isNullOrEmpty(content) || photoLst.size() > 1) {
				showSaveTipDialog();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void showSaveTipDialog() {
		// The positive button, labelled cancel, only closes the dialog; the negative button
		// confirms and finishes the activity.
		Dialog mDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您刚刚编辑的数据将会丢失，确定退出吗？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								dialog.dismiss();
							}
						}).create();
		mDialog.show();
	}
	
	/**
	 * A list holding only the add-button slot means no photos, so the post goes out at once with
	 * an empty source id; otherwise the BlogBean is built later, in handleStateMessage, after all
	 * uploads report.
	 */
	public void publishFeed() {
		if (mSelectedPetId != null) {
			List<Uri> photoList = photoAdapter.getPhotoList();
			if (photoList.size() == 1) {
				showProgressDialog();
				BlogBean blogBean = getBlogBean(uploadedSuccessList, mSelectedPetId);
				publishBlog(blogBean);
			} else {
				showProgressDialog();
				uploadImage();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请选择宠物", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInputFromWindow();
			String content = mFeedContent.getText().toString();
			List<Uri> photoLst = photoAdapter.getPhotoList();
			// Returning true consumes the back key and leaves the decision to the dialog; with
			// nothing entered, the default handling closes the activity.
			if (!StringUtil.isNullOrEmpty(content) || photoLst.size() > 1) {
				showSaveTipDialog();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showPetsListDialog(final List<PetInfo> petsList, int selectItem) {
		if (petsList != null) {
			List<String> pets = new ArrayList<String>();
			final List<PetInfo> namedPets = new ArrayList<PetInfo>();
			for (PetInfo pet : petsList) {
				// Pets without a name are left out of the dialog entirely.
				if (pet.getPetName() != null) {
					pets.add(pet.getPetName());
					namedPets.add(pet);
				}
			}
			int size = pets.size();
			String[] petsItems = pets.toArray(new String[size]);
			// Choice indices follow the names list, which skips pets without a name, so the
			// lookup below indexes the named pets in the same order.
			new AlertDialog.Builder(this).setTitle("选择宠物").setSingleChoiceItems(petsItems, selectItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Choosing a pet publishes straight away; there is no separate confirm step.
					mSelectedIndex = item;
					mSelectedPetId = namedPets.get(item).getPetId();

					publishFeed();

					dialog.cancel();
				}
			}).show();
		}
	}
	
	private void uploadImage() {
		new Thread(){
			public void run() {
				// Snapshot taken before uploading so handleStateMessage can compare the number of
				// results against it.
				uploadedPhotoList = photoAdapter.getPhotoList();
				mBlogLogic.uploadImage(photoAdapter.getPhotoList());
			};
		}.start();
	}
	
	

	@Override
	protected void initLogics() {
		mBlogLogic = (IBlogLogic) getLogicByInterfaceClass(IBlogLogic.class);
		mProfileLogic = (IProfileLogic) getLogicByInterfaceClass(IProfileLogic.class);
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
		currentTextLength.setText(String.valueOf(s.length()));
		// Text over 250 characters is cut back to 250. Pasting 300 characters keeps the first 250;
		// setText re-enters this watcher, which then sees 250 and stops.
		if (s.length() > 250) {
			currentTextLength.setText("250");
			mFeedContent.setText(s.subSequence(0, 250));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideSoftInputFromWindow();
		Logger.i("blog_debug", "onItemClick " + position);
		// Only index 0, the add-photo cell, reacts to a tap; taps on photos do nothing here.
		if (position == 0)
			showPhotoDialog();
	}

	/**
	 * 从相册选择，或者拍摄，如果是拍摄，需要保存为临时文件
	 */
	private void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog mBasicDialog = builder.setItems(
				getResources().getStringArray(R.array.dialog_set_photo),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 检查存储卡是否存在
						Boolean isSdcardExist = Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED);

						Intent intent = null;
						switch (which) {
						// 打开系统相册
						case 0:
							if (isSdcardExist) {
								intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, galleryRequestCode);
							}
							break;
						// 打开系统相机
						case 1:
							if (isSdcardExist) {
								intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full image to sdcardTempFile; the other
								// extras are passed along as they are.
								Uri u = Uri.fromFile(sdcardTempFile);
								intent.putExtra("orientation", 0);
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
					}
				}).create();
		mBasicDialog.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Logger.i("blog_debug", "onItemLongClick " + position);
		// Long-pressing a photo removes it; the add cell at 0 returns false, so the event is not
		// consumed.
		if (position != 0) {
			photoAdapter.delete(position);
			return true;
		}
		return false;
	}



}
