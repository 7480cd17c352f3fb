/*
 * Lets the user write a comment on a blog feed and publish it. onCreate reads the BlogBean passed
 * under "blogBean", binds the blog logic and wires the editor. The editor's afterTextChanged keeps
 * a live character count capped at 250. Tapping the publish button builds a CommentBean and hands
 * it to IBlogLogic on a new thread while a progress dialog shows. The outcome comes back as a
 * state message: success closes the screen and failure shows a toast.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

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
import cn.sydatro.tortoise.common.FusionMessageType.BlogMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

public class BlogFeedCommentActivity extends BasicActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "TopicCommentActivity";

    /**
     * Both editor fields reference the same EditText, assigned together in initView.
     */
    private EditText mFeedContent;

    private TextView currentTextLength;

    private EditText commentContentEditText;

    private BlogBean blogBean;

    private IBlogLogic mBlogLogic;

    @Override
    protected void handleStateMessage(Message msg) {

        // The dialog shown by publishComment is dismissed for every message before its type is
        // checked, so it closes on success, on failure and on unrelated messages alike.
        dismissProgressDialog();

        switch (msg.what) {
        // 发表评论成功
        case BlogMessageType.PUBLISH_BLOG_COMMENT_SUCCESS:

            Ret result = (Ret) msg.obj;
            BlogCommentRespBean responseBean = (BlogCommentRespBean) result.getObj();
            ResultBean resultBean = responseBean.getResult();
            // Only a return code of 0 counts as success; a response that carries any other code
            // falls through to the failure toast.
            int retCode = resultBean.getRetCode();
            if (retCode == 0) {
                Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                // Finishing returns the user to the previous screen once the publish is confirmed.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
            }
            break;
        // 发表评论失败
        case BlogMessageType.PUBLISH_BLOG_COMMENT_ERROR:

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

        // The launching intent needs a BlogBean under "blogBean", because its feed id is read when
        // the comment is published.
        blogBean = (BlogBean) getIntent().getSerializableExtra("blogBean");
        initLogics();
        initView();

    }

    private void initView() {
        initTitle();
        mFeedContent = commentContentEditText = (EditText) findViewById(R.id.comment_content_et);
        mFeedContent.addTextChangedListener(this);
        currentTextLength = (TextView) findViewById(R.id.text_size_tv);
    }

    private void initTitle() {
        TextView titleView = (TextView) findViewById(R.id.title_textView);
        titleView.setText(R.string.sns_publish_feed_comment);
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
        // The keyboard is hidden on every click, before the branch is chosen, so it also closes
        // when the user taps back.
        hideSoftInputFromWindow();
        switch (id) {
        case R.id.back:
            finish();
            break;

        case R.id.right_btn: {
            String comment = commentContentEditText.getText().toString().trim();
            // Trimming comes first, so a comment made only of spaces is dropped without any
            // message.
            if (!TextUtils.isEmpty(comment)) {
                final CommentBean commentBean = new CommentBean();
                String feedId = blogBean.getFeedId();
                commentBean.setUserId(BaseApplication.getCurrentUserId());
                commentBean.setFeedId(feedId);
                commentBean.setText(comment);
                // The title is always the same fixed text; only the trimmed body varies between
                // comments.
                commentBean.setTitle("hi");
                publishComment(commentBean);
            }
            break;
        }

        default:
            break;
        }

    }

    private void publishComment(final CommentBean commentBean) {

        // The dialog stays up until handleStateMessage dismisses it when the logic reports back.
        showProgressDialog();
        // 用线程去发评论
        new Thread() {
            public void run() {
                // This runs off the UI thread; the result is not read here but arrives later as a
                // BlogMessageType state message.
                mBlogLogic.publishComment(commentBean);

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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        currentTextLength.setText(String.valueOf(length));
        // Text past 250 characters is cut back to the first 250. setText fires this listener again
        // with length 250, which skips this branch, so it does not loop. For example, pasting up
        // to 260 characters leaves 250, and the counter shows 250.
        if (length > 250) {
            currentTextLength.setText("250");
            mFeedContent.setText(s.subSequence(0, 250));
        }

    }

}
