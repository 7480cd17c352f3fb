/*
 * Shows a screen for writing a comment on a topic and sending it. The topic arrives as the
 * "topicBean" intent extra. The publish button builds a CommentBean from the trimmed text and
 * calls the discuss logic on a worker thread. The outcome comes back as a message to
 * handleStateMessage, which shows a toast and closes the screen on success. A TextWatcher keeps
 * the input at no more than 250 characters and shows the current length in a counter.
 */
package cn.sydatro.tortoise.ui.homepage.discuss;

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
import cn.sydatro.tortoise.common.FusionMessageType.DiscussMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.logic.homepage.IDiscussLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

public class TopicCommentActivity extends BasicActivity implements View.OnClickListener,
        TextWatcher {
    /**
     * Topic being commented on, read from the "topicBean" intent extra in onCreate; its feed id is
     * copied into every comment built in onClick.
     */
    private TopicBean topicBean;

    private final static String TAG = "TopicCommentActivity";

    private IDiscussLogic mDiscussLogic;

    private EditText commentContentEditText;

    private TextView currentTextLength;

    /**
     * Refers to the same EditText as commentContentEditText, since initView assigns both in one
     * statement; afterTextChanged truncates the text through this reference.
     */
    private EditText mFeedContent;

    @Override
    protected void handleStateMessage(Message msg) {
        // Whatever message arrives, the progress dialog shown by publishComment is dismissed
        // first, so it closes on the success path and on the error path.
        dismissProgressDialog();
        switch (msg.what) {
        // comment published
        case DiscussMessageType.PUBLISH_TOPIC_COMMENT_SUCCESS:
            // The publish-success message type alone does not mean success: the result code inside
            // the response bean decides it. Code 0 closes the screen; any other code shows the
            // failure toast and keeps the typed text so it can be sent again.
            Ret result = (Ret)msg.obj;
            BlogCommentRespBean responseBean = (BlogCommentRespBean)result.getObj();
            ResultBean resultBean = responseBean.getResult();
            int retCode = resultBean.getRetCode();

            if (retCode == 0) {
                Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
            }
            break;
        // comment publish failed
        case DiscussMessageType.PUBLISH_TOPIC_COMMENT_ERROR:
            Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
            break;
        }
        super.handleStateMessage(msg);
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_feed_comment);
        topicBean = (TopicBean)getIntent().getSerializableExtra("topicBean");
        // The logic must be looked up before any click can reach publishComment, and initView then
        // wires the listeners that can trigger it.
        initLogics();
        initView();
    }

    private void initView() {
        initTitle();
        mFeedContent = commentContentEditText = (EditText)findViewById(R.id.comment_content_et);
        mFeedContent.addTextChangedListener(this);
        currentTextLength = (TextView)findViewById(R.id.text_size_tv);
    }

    private void initTitle() {
        TextView title = (TextView)findViewById(R.id.title_textView);
        title.setText(R.string.sns_publish_feed_comment);

        LinearLayout backBtn = (LinearLayout)findViewById(R.id.back);
        ImageView publishBtn = (ImageView)findViewById(R.id.right_btn);
        publishBtn.setVisibility(View.VISIBLE);
        publishBtn.setImageResource(R.drawable.icon_publish_selector);
        publishBtn.setOnClickListener(this);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The soft keyboard is hidden for every click, whether it is back or publish.
        hideSoftInputFromWindow();
        switch (id) {
        case R.id.back:
            finish();
            break;
        case R.id.right_btn:
            String commentContent = commentContentEditText.getText().toString().trim();
            // Text that is empty after trimming, such as only spaces, is silently ignored, so no
            // request is sent and no progress dialog appears.
            if (!TextUtils.isEmpty(commentContent)) {
                CommentBean commentBean = new CommentBean();
                String feedId = topicBean.getFeedId();
                commentBean.setUserId(BaseApplication.getCurrentUserId());
                commentBean.setFeedId(feedId);
                commentBean.setText(commentContent);
                commentBean.setTitle("hi");
                publishComment(commentBean);
            }
            break;
        }
    }

    private void publishComment(final CommentBean commentBean) {
        showProgressDialog();
        // The logic call runs off the UI thread and returns nothing here; handleStateMessage
        // reacts to the publish success and error messages instead.
        new Thread() {
            @Override
            public void run() {
                mDiscussLogic.publishComment(commentBean);
            }
        }.start();
    }

    @Override
    protected void initLogics() {
        mDiscussLogic = (IDiscussLogic)getLogicByInterfaceClass(IDiscussLogic.class);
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
        // The counter first shows the raw length. Above 250 the text is cut to its first 250
        // characters: for example, pasting 260 characters keeps characters 0–249 and the counter
        // reads 250. The setText call runs this method again with a length of 250, which fails the
        // check and ends the recursion.
        currentTextLength.setText(String.valueOf(s.length()));
        if (s.length() > 250) {
            currentTextLength.setText("250");
            mFeedContent.setText(s.subSequence(0, 250));
        }
    }

}
