/*
 * Screen for writing a suggestion post, with the text capped at 250 characters and a live
 * character counter. The publish button builds a BlogBean in the advise category from the current
 * text and hands it to the blog logic on a background thread. handleStateMessage receives the
 * publish outcome, shows a toast and closes the screen. onCreate sets the layout before initView,
 * so the view lookups find their widgets.
 */
package cn.sydatro.tortoise.ui.plusmenu;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

public class SuggestActivity extends BasicActivity implements
		View.OnClickListener, TextWatcher {
	private final static String TAG = "SuggestActivity";
	private TextView currentTextLength;
	private IBlogLogic mBlogLogic;
	private Button mPublishBtn;
	private EditText mSuggestContent;
	@SuppressWarnings("unchecked")
	private List<FileDesc> uploadedSuccessList = new ArrayList<FileDesc>();
	@SuppressWarnings("unchecked")
	private List<FileDesc> uploadedFailList = new ArrayList<FileDesc>();

	@Override
	protected void handleStateMessage(Message msg) {
		// The cast runs before the switch for every message, so a message whose obj is not a Ret
		// would fail here even if this switch ignores it.
		Ret<Object> result = (Ret<Object>) msg.obj;
		switch (msg.what) {
		case BlogMessageType.PUBLISH_MESSAGE_SUCCESS:
			dismissProgressDialog();
			BlogPublishRespBean responseBean = (BlogPublishRespBean) result.getObj();
			ResultBean resultBean = responseBean.getResult();
			int retCode = resultBean.getRetCode();
			// Only a retCode of 0 counts as published. Any other code shows the failure toast, and
			// both paths then finish the screen.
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
		// The base handler runs after the local handling, for every message type, handled or not.
		super.handleStateMessage(msg);
	}
	
	/**
	 * Joins the file ids with commas and trims the trailing comma: ids "7" and "9" give "7,9," and
	 * then "7,9". An empty list leaves "" and skips the trim, which would otherwise call
	 * substring(0, -1) and throw.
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
		blogBean.setText(mSuggestContent.getText().toString());
		blogBean.setUserId(BaseApplication.getCurrentUserId());
		blogBean.setSourceId(sourceId);
		blogBean.setCid(Constant.CID_ADVISE);
		// Location, device, tag and title are fixed literals here rather than taken from input.
		blogBean.setGeo("122.01,90.122");
		blogBean.setDevice("android");
		blogBean.setTagId(2);
		blogBean.setTitle("11");
		return blogBean;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_publish);
        initLogics();
        initView();
    }
    
    private void initView() {
    	((TextView) findViewById(R.id.title_textView)).setText(R.string.sns_publish_suggest);
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.back);
		ImageView publishBtn = (ImageView) findViewById(R.id.right_btn);
		publishBtn.setVisibility(View.VISIBLE);
		publishBtn.setImageResource(R.drawable.icon_publish_selector);
		publishBtn.setOnClickListener(this);
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		mSuggestContent = (EditText) findViewById(R.id.suggest_publish_et);
		mSuggestContent.addTextChangedListener(this);
		//当前已经输入文本长度
		currentTextLength = (TextView) findViewById(R.id.text_size_tv);
	}
	
	private void publishBlog(final BlogBean blogBean) {
		// The network call runs off the main thread. The screen only reacts to its result through
		// handleStateMessage.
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
			finish();
			break;
		}
		case R.id.right_btn: {
			mSuggestContent.clearFocus();
			// The bean is built from the text as it stands at click time.
			publishBlog(getBlogBean(uploadedSuccessList));
			break;
		}
		default: {
			break;
		}
		}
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

	/**
	 * Runs after every edit, including the one made by the truncating setText below.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 当前输入字符长度
		currentTextLength.setText(String.valueOf(s.length()));
		// 字符长度限制
		if (s.length() > 250) {
			currentTextLength.setText("250");
			// This setText fires afterTextChanged again with exactly 250 characters, which fails
			// the length check, so the recursion stops after one level. Pasting text up to 260
			// characters leaves the first 250 and a counter of 250.
			mSuggestContent.setText(s.subSequence(0, 250));
		}
	}
}
