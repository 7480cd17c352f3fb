/*
 * Screen for writing a comment on a goods post. The post arrives as an intent extra. Pressing
 * publish trims the text, builds a comment from the current user id and the post's feed id, and
 * hands it to the market logic on a background thread while a progress dialog shows. The outcome
 * comes back as a message to handleStateMessage, which closes the dialog, shows a toast and closes
 * the screen only on success. A text watcher caps input at 250 characters and shows the current
 * length.
 */
package cn.sydatro.tortoise.ui.homepage.market;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.MarketMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.homepage.IMarketLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

public class GoodCommentActivity extends BasicActivity implements View.OnClickListener,TextWatcher{
	private static final String TAG = "TopicCommentActivity";
	private IMarketLogic mMarketLogic;
	private GoodsBean googBean;
	private TextView currentTextLength;
	private EditText mFeedContent;
	private EditText commentContentEditText;

	/**
	 * Receives the market logic's result messages and dismisses the progress dialog for each of
	 * them. A success message carries a Ret whose object is a BlogCommentRespBean; return code 0
	 * closes the screen, while a nonzero code or the error message leaves it open so the user can
	 * retry.
	 */
	@Override
	protected void handleStateMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case MarketMessageType.PUBLISH_GOODS_COMMENT_SUCCESS:
			Ret ret = (Ret) msg.obj;
			BlogCommentRespBean bean = ((BlogCommentRespBean) ret.getObj());
			ResultBean resultBean = bean.getResult();
			int code = resultBean.getRetCode();
			if(code == 0){
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case MarketMessageType.PUBLISH_GOODS_COMMENT_ERROR:
			Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.handleStateMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_feed_comment);
		// Expects the item under the "goodsBean" extra; without it, pressing publish fails when the
		// feed id is read.
		googBean=(GoodsBean) getIntent().getSerializableExtra("goodsBean");
		initLogics();
		initView();
	}

	private void initView() {
		initTitle();
		mFeedContent = commentContentEditText = (EditText) findViewById(R.id.comment_content_et);
		mFeedContent.addTextChangedListener(this);
		currentTextLength = (TextView) findViewById(R.id.text_size_tv);
	}
	
	private void initTitle(){
		
		TextView titleTextView = (TextView) findViewById(R.id.title_textView);
		titleTextView.setText(R.string.sns_publish_feed_comment);

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.back);
		ImageView publishBtn = (ImageView) findViewById(R.id.right_btn);
		publishBtn.setVisibility(View.VISIBLE);
		publishBtn.setImageResource(R.drawable.icon_publish_selector);
		publishBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// The soft keyboard is hidden before any click is handled, including back.
		hideSoftInputFromWindow();

		switch (id) {
		case R.id.back:
			finish();
			break;
			
		case R.id.right_btn:
			String commentContent = commentContentEditText.getText().toString().trim();
			// Blank or whitespace-only content is ignored silently, with no request and no toast.
			if (!TextUtils.isEmpty(commentContent)) {
				final CommentBean commentBean = new CommentBean();
				
				String blogId = googBean.getFeedId();
				commentBean.setUserId(BaseApplication.getCurrentUserId());
				commentBean.setFeedId(blogId);
				commentBean.setText(commentContent);
				commentBean.setTitle("hi");
				
				publishComment(commentBean);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * The logic call blocks, so it runs off the main thread; its result does not return here but
	 * arrives later as a message to handleStateMessage.
	 */
	private void publishComment(final CommentBean commentBean) {
		showProgressDialog();
		new Thread() {
			public void run() {
				mMarketLogic.publishComment(commentBean);
			}
		}.start();
	}
	
	@Override
	protected void initLogics() {
		// Looks up the market logic by interface through the base activity; onCreate calls this
		// before any publish can happen.
		mMarketLogic = (IMarketLogic) getLogicByInterfaceClass(IMarketLogic.class);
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
		// Text longer than 250 characters is cut to its first 250, so pasting 260 characters
		// leaves 250. That setText runs this watcher again with length 250, which only updates the
		// counter and so ends the loop.
		currentTextLength.setText(String.valueOf(s.length()));
		if (s.length() > 250) {
			currentTextLength.setText("250");
			mFeedContent.setText(s.subSequence(0, 250));
		}
	}
}
