/*
 * Shows one discussion topic with its author, time, text, images, like state and comments, and
 * lets the user like it or add a comment. onCreate measures the screen, looks up the discuss
 * logic, builds the views and then fills the list header from the "topicBean" intent extra.
 * Detail, publish and like requests go to IDiscussLogic, and their results come back as messages
 * to handleStateMessage. That method refreshes the comment list, the counts and the like label.
 * Pull-to-refresh and comment publishing both request the topic detail again, and its success
 * message reloads the comments.
 */
package cn.sydatro.tortoise.ui.homepage.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.DiscussMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.CommentDbHelper;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.homepage.IDiscussLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
import cn.sydatro.tortoise.ui.homepage.blog.BlogGridViewAdapter;
import cn.sydatro.tortoise.utils.DateUtil;
import cn.sydatro.tortoise.utils.DensityUtil;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.log.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIRefreshCompleteHandler;

import java.util.List;

public class TopicDetailActivity extends BasicActivity implements View.OnClickListener {

    private final static String TAG = "TopicDetailActivity";

    private TopicBean topicBean;

    public PhotoLoader mPhotoLoader;

    private IDiscussLogic mDiscussLogic;

    private TextView mTitleTextView;

    private LinearLayout mCommentLay;

    private LinearLayout mLikeLay;

    private ListView mListView;

    private EditText mCommentEdit;

    private LinearLayout mBottomLay;

    private RelativeLayout mBottomCommentLay;

    private PtrClassicFrameLayout mRefreshLayout;

    private ImageView mHeadImageView;

    private TextView mDisplayName;

    private TextView mCreateTime;

    private TextView mTopicContent;

    private TextView mCommentCount;

    private TextView mLikeCount;

    private GridView mImageGridView;

    private View headerView;

    /**
     * Width and height in pixels requested for the author avatar thumbnail passed to PhotoLoader.
     */
    private static final int FACE_WIDTH = 114;

    private static final int FACE_HEIGHT = 114;

    /**
     * screenWidth and the following three dp-derived pixel values are set in onCreate and used
     * only to size the image grid in initTopicInfo.
     */
    private int screenWidth;

    private int imageViewItemSize;

    private int offset;

    private int gridViewMargin;

    private ImageLoader imageLoader;

    private TopicDetailAdapter mTopicDetailAdapter;

    private ImageView mCommentImageView;

    private TextView mLikeTextView;

    private ImageView mLikeImageView;

    private TextView mTopicTitle;

    @Override
    protected void handleStateMessage(Message msg) {
        Logger.d(TAG, "handleStateMessage");
        dismissProgressDialog();
        // Every message ends any running pull-to-refresh, including publish and like results, not
        // only detail results.
        mRefreshLayout.refreshComplete();

        switch (msg.what) {
            // topic detail loaded
            case DiscussMessageType.GET_TOPIC_DETAIL_SUCCESS:
                Ret result = (Ret)msg.obj;
                BlogDetailBean responseBean = (BlogDetailBean)result.getObj();

                ResultBean resultBean = responseBean.getResult();
                int retCode = resultBean.getRetCode();

                if (retCode == 0) {
                    // Comments are read from CommentDbHelper by feed id, not from the response
                    // bean. The comment count label is overwritten with the size of that list,
                    // replacing the count from the topic bean.
                    if (topicBean != null && topicBean.getFeedId() != null) {
                        List<CommentBean> commentList = CommentDbHelper.getInstance()
                                .getCommentList(topicBean.getFeedId());
                        if (commentList != null) {
                            mCommentCount.setText(String.valueOf(commentList.size()));
                            mTopicDetailAdapter.addData(commentList);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // comment published
            case DiscussMessageType.PUBLISH_TOPIC_COMMENT_SUCCESS:
                // The publish-success message's result code is not examined here. The topic detail
                // is requested again, and its success branch refreshes the list and the count.
                if (topicBean != null && topicBean.getFeedId() != null) {
                    initComment(topicBean.getFeedId());
                }
                break;
            // like state changed
            case DiscussMessageType.LIKE_PUBLISH_TOPIC_SUCCESS:
                Ret likeResult = (Ret)msg.obj;

                // The like response carries the new like count as a string, which is shown
                // unchanged.
                String favorCount = (String)likeResult.getObj();
                if (mLikeCount != null) {
                    mLikeCount.setText(favorCount);
                }

                // The local flag is flipped rather than read back from the server. The label names
                // the action the next tap will take: after liking it reads "取消赞", and after
                // unliking it reads "赞".
                if (topicBean != null) {
                    if (topicBean.getIsLiked() == 1) {
                        topicBean.setIsLiked(0);
                        if (mLikeTextView != null) {
                            mLikeTextView.setText("赞");
                        }
                    } else {
                        topicBean.setIsLiked(1);
                        if (mLikeTextView != null) {
                            mLikeTextView.setText("取消赞");
                        }
                    }
                }

                break;
        }

        super.handleStateMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_topic_detail);

        mPhotoLoader = new PhotoLoader(this, null);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Layout sizes in dp are turned into pixels for this display. The grid width is computed
        // from them together with screenWidth.
        imageViewItemSize = DensityUtil.dip2px(this, 110);
        offset = DensityUtil.dip2px(this, 3);

        gridViewMargin = DensityUtil.dip2px(this, 12);

        // Order matters: initComment needs mDiscussLogic, and initTopicInfo writes into header
        // views that initView creates, so initData must run last.
        initLogics();
        initView();
        initData();
    }

    private void initData() {
        // The extra is required, because initTopicInfo and initComment dereference it immediately.
        topicBean = (TopicBean)getIntent().getSerializableExtra("topicBean");

        initTopicInfo(topicBean);

        initComment(topicBean.getFeedId());

        // This is the adapter that the detail-success branch fills; it is attached after the first
        // detail request has started.
        mTopicDetailAdapter = new TopicDetailAdapter(this);
        mListView.setAdapter(mTopicDetailAdapter);
    }

    /**
     * Each call starts a new thread with the topic's feed id, so repeated pulls or publishes each
     * issue their own request.
     */
    private void initComment(final String topicId) {
        new Thread() {
            @Override
            public void run() {
                mDiscussLogic.getTopicDetail(BaseApplication.getCurrentUserId(), topicId);
            }
        }.start();
    }

    private void initTopicInfo(TopicBean topicBean) {
        UserBean userBean = topicBean.getUser();
        imageLoader = new ImageLoader(getApplicationContext());
        String userBeanId = null;
        // The author id comes from the topic's own user id when that is present, otherwise from
        // the embedded user, and stays null if both are missing. It keys the avatar cache entry.
        if (topicBean.getUserId() != null) {
            userBeanId = topicBean.getUserId();
        } else {
            if (userBean != null) {
                userBeanId = String.valueOf(userBean.getUserId());
            }
        }
        String nickname = "";
        String imgId = null;
        if (userBean != null) {
            nickname = userBean.getNickname();

            imgId = userBean.getImgId();
        }
        mDisplayName.setText(nickname);
        // The creation time is passed to DateUtil as a string together with the labels used for
        // today and yesterday.
        mCreateTime.setText(DateUtil.getComparedTimeByTime(
                String.valueOf(topicBean.getCreateTm()), "今天", "昨天"));
        // Sets the initial like label from the flag that handleStateMessage later toggles; the
        // label is "取消赞" when already liked.
        if (topicBean.getIsLiked() == 1) {
            if (mLikeTextView != null) {
                mLikeTextView.setText("取消赞");
            }
        } else {
            if (mLikeTextView != null) {
                mLikeTextView.setText("赞");
            }
        }
        // The avatar is loaded only when the user has an image id; otherwise the view keeps what
        // the header layout gives it.
        if (!TextUtils.isEmpty(imgId)) {
            mPhotoLoader.loadPhoto(mHeadImageView, new PhotoLoader.PhotoInfo(
                    PhotoLoader.FaceType.THUMBNAIL, userBeanId,
                    PhotoLoader.FaceSource.Stranger, R.drawable.icon_default_avatar,
                    "http://files.example:8080/italk-ofs/downloadfile?fileId=" + imgId,
                    FACE_WIDTH, FACE_HEIGHT, userBeanId));
        }

        String blogContent = topicBean.getText();
        if (TextUtils.isEmpty(blogContent)) {
            mTopicContent.setVisibility(View.GONE);
        } else {
            mTopicContent.setVisibility(View.VISIBLE);
            mTopicContent.setText(blogContent.trim());
        }
        String title = topicBean.getTitle();
        if (TextUtils.isEmpty(title)) {
            mTopicTitle.setVisibility(View.GONE);
        } else {
            mTopicTitle.setVisibility(View.VISIBLE);
            mTopicTitle.setText(title);
        }

        mCommentCount.setText(String.valueOf(topicBean.getCommentCount()));
        mLikeCount.setText(String.valueOf(topicBean.getLikeCount()));

        String sourceId = topicBean.getSourceId();

        String[] sourceIds = null;
        if (!TextUtils.isEmpty(sourceId)) {
            // The comma-separated source ids become one entry each: for example, "a,b,c" gives 3
            // images.
            sourceIds = sourceId.split("\\,");
        }
        if (sourceIds != null && sourceIds.length > 0) {
            // With fewer than 5 images the grid is narrowed. For example, on a 1080px screen, if
            // dip2px scales by 3, the width is 1080 − 330 − 9 − 2×36 = 669px. With 5 or more
            // images it spans the parent.
            if (sourceIds.length < 5) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(screenWidth
                        - imageViewItemSize - offset - gridViewMargin * 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                linearParams.setMargins(gridViewMargin, DensityUtil.dip2px(this, 10),
                        gridViewMargin, 0);
                mImageGridView.setLayoutParams(linearParams);
                mImageGridView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                linearParams.setMargins(gridViewMargin, DensityUtil.dip2px(this, 10),
                        gridViewMargin, 0);
                mImageGridView.setLayoutParams(linearParams);
                mImageGridView.setVisibility(View.VISIBLE);
            }
            // The adapter receives every id, whichever width branch was taken.
            BlogGridViewAdapter adapter = new BlogGridViewAdapter(this, sourceIds);
            mImageGridView.setAdapter(adapter);
        } else {
            mImageGridView.setVisibility(View.GONE);
        }

    }

    private void initView() {
        initTitle();
        initPull();

        mListView = (ListView)findViewById(R.id.feed_detail_list);
        // The topic header scrolls together with the comments; passing false makes it not
        // selectable.
        mListView.addHeaderView(getHeaderView(), null, false);

        mBottomLay = (LinearLayout)findViewById(R.id.bottom_layout);
        mCommentLay = (LinearLayout)findViewById(R.id.comment_layout);
        mCommentEdit = (EditText)findViewById(R.id.comment_edittext);
        findViewById(R.id.send_btn).setOnClickListener(this);
        mBottomCommentLay = (RelativeLayout)findViewById(R.id.bottom_comment_layout);
        mLikeLay = (LinearLayout)findViewById(R.id.like_layout);
        mLikeTextView = (TextView)findViewById(R.id.blog_feed_liked_tv);
        mCommentLay.setOnClickListener(this);
        mLikeLay.setOnClickListener(this);
    }

    /**
     * Inflates the list header and keeps references to its views; initTopicInfo and the message
     * handlers write into these.
     */
    private View getHeaderView() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.discuss_detail_header, null);
        mHeadImageView = (ImageView)headerView.findViewById(R.id.sns_head);
        mHeadImageView.setOnClickListener(this);
        mDisplayName = (TextView)headerView.findViewById(R.id.sns_displayname);
        mCreateTime = (TextView)headerView.findViewById(R.id.sns_time);
        mTopicContent = (TextView)headerView.findViewById(R.id.sns_msg);
        mTopicTitle = (TextView)headerView.findViewById(R.id.sns_msg_title);
        mCommentCount = (TextView)headerView.findViewById(R.id.sns_comment_count_tv);
        mLikeCount = (TextView)headerView.findViewById(R.id.sns_liked_count_tv);
        mImageGridView = (GridView)headerView.findViewById(R.id.sns_photo_gridView);
        
        return headerView;
    }

    private void initTitle() {
        mTitleTextView = (TextView)findViewById(R.id.title_textView);
        mTitleTextView.setText("话题");
        View backImageView = findViewById(R.id.back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
    }

    private void initPull() {
        mRefreshLayout = (PtrClassicFrameLayout)findViewById(R.id.feed_detail_refresh_layout);
        mRefreshLayout.setLastUpdateTimeRelateObject(this);
        // A pull re-requests the topic detail. The spinner stops in handleStateMessage when any
        // message arrives.
        mRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initComment(topicBean.getFeedId());
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the comment list cannot scroll further up.
                return PtrDefaultHandler
                        .checkContentCanBePulledDown(frame, mListView, header);
            }
        });
        mRefreshLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Logger.d(TAG, "addPtrUIHandler");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.comment_layout:
                // Commenting, liking and sending each require a logged-in user; without one, the
                // login screen opens and nothing else happens.
                if (BaseApplication.getCurrentUserId() == null) {
                    startLoginActivity();
                    return;
                }
                // Swaps the action bar for the input bar, then focuses the field and shows the
                // keyboard.
                mBottomLay.setVisibility(View.GONE);
                mBottomCommentLay.setVisibility(View.VISIBLE);
                mCommentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);
                break;
            case R.id.like_layout:
                if (BaseApplication.getCurrentUserId() == null) {
                    startLoginActivity();
                    return;
                }
                // Requests the opposite of the current state: 1 sends 0 and anything else sends 1.
                // The label changes only when the success message arrives.
                int isLiked = topicBean.getIsLiked();
                mDiscussLogic.like(BaseApplication.getCurrentUserId(), topicBean.getFeedId(),
                        isLiked == 1 ? 0 : 1);
                Logger.d(TAG, "blog_feed_liked_iv");
                break;
            case R.id.sns_head:
                // Tapping your own avatar does nothing; another user's avatar opens their profile
                // through an implicit action intent.
                if (topicBean != null && topicBean.getUserId() != null
                        && !topicBean.getUserId().equals(BaseApplication.getCurrentUserId())) {
                    Intent intent = new Intent("cn.sydatro.tortoise.FRIENDPROFILE");
                    intent.putExtra("friendUserId", topicBean.getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.send_btn:
                if (BaseApplication.getCurrentUserId() == null) {
                    startLoginActivity();
                    return;
                }
                String commentContent = mCommentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(commentContent)) {
                    CommentBean commentBean = new CommentBean();
                    String feedId = topicBean.getFeedId();
                    commentBean.setUserId(BaseApplication.getCurrentUserId());
                    commentBean.setFeedId(feedId);
                    commentBean.setText(commentContent);
                    commentBean.setTitle("hi");
                    publishComment(commentBean);
                    // The field is cleared and the input bar collapsed right away, before the
                    // publish result is known.
                    mCommentEdit.setText("");
                    mBottomLay.setVisibility(View.VISIBLE);
                    mBottomCommentLay.setVisibility(View.GONE);
                    hideInputWindow(TopicDetailActivity.this);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void publishComment(final CommentBean commentBean) {
        showProgressDialog();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the input bar is visible, any key press, not only back, closes it and is consumed.
        // The key goes to the superclass only when the bar is hidden.
        if (mBottomCommentLay != null && mBottomCommentLay.getVisibility() == View.VISIBLE) {
            mBottomCommentLay.setVisibility(View.GONE);
            mBottomLay.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
