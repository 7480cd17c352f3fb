/*
 * Shows one blog feed with its author, text, images, counts and comment list, and lets the user
 * like it or add a comment inline. onCreate measures the screen and wires the views, with the feed
 * itself as a non-selectable list header. initData then renders the BlogBean from the intent and
 * requests comments through initComment on a background thread. IBlogLogic answers through
 * handleStateMessage: a detail success loads comments from CommentDbHelper into the adapter, a
 * comment success calls initComment again, and a like success writes the new count and flips the
 * local like state. The bottom area swaps between action buttons and a comment editor; sending,
 * onKeyDown or the global layout listener switch it back.
 */
package cn.sydatro.tortoise.ui.homepage.blog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import cn.sydatro.tortoise.common.FusionMessageType.BlogMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.CommentDbHelper;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;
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

public class BlogFeedDetailActivity extends BasicActivity implements View.OnClickListener {

    private static final String TAG = "BlogFeedDetailActivity";
    /**
     * Avatar size handed to PhotoInfo as both width and height.
     */
    private static final int FACE_WIDTH = 114;
    private static final int FACE_HEIGHT = 114;

    private ImageView mHeadImageView;

    private TextView mDisplayName;

    private TextView mCreateTime;
    private TextView mCommentCount;

    private TextView mLikeCount;

    private TextView mBlogContent;

    private ListView mListView;

    private BlogFeedDetailAdapter mBlogFeedDetailAdapter;

    private View headerView;
    private GridView mImageGridView;
    private TextView mTitleTextView;

    private RelativeLayout mBottomCommentLay;

    private IBlogLogic mBlogLogic;

    private LinearLayout mBottomLay;

    private RelativeLayout mActivityRootView;

    private EditText mCommentEdit;

    private Button mSendBtn;
    private LinearLayout mCommentLay, mLikeLay;
    private TextView mLikeTextView;
    private ImageView mCommentImageView, mLikeImageView;

    private ImageLoader imageLoader;
    public PhotoLoader mPhotoLoader;

    /**
     * Set once in onCreate from the display metrics; the fields below are dp values converted to
     * pixels there and used only to size the image grid.
     */
    private int screenWidth;

    private int imageViewItemSize;
    private int offset;

    private int gridViewMargin;

    /**
     * Read from the intent extra "blogBean" in initData and updated in place when a like succeeds.
     */
    private BlogBean blogBean;

    private PtrClassicFrameLayout mRefreshLayout;

    @Override
    protected void handleStateMessage(Message msg) {

        Logger.d(TAG, "handleStateMessage");

        // The progress dialog and the pull-to-refresh indicator are both closed for every message,
        // so a refresh ends even when the request failed or the message belongs to another type.
        dismissProgressDialog();
        mRefreshLayout.refreshComplete();

        switch (msg.what) {
        // 获取日志详情成功
        case BlogMessageType.GET_BLOG_DETAIL_SUCCESS:

            Ret result = (Ret) msg.obj;
            BlogDetailBean responseBean = (BlogDetailBean) result.getObj();
            ResultBean resultBean = responseBean.getResult();
            int retCode = resultBean.getRetCode();
            if (retCode == 0) {
                if (blogBean != null && blogBean.getFeedId() != null) {
                    // Comments are read from CommentDbHelper for this feed, not from the response
                    // bean; the response only decides success through its return code.
                    List<CommentBean> mList = CommentDbHelper.getInstance().getCommentList(
                            blogBean.getFeedId());

                    if (mList != null) {
                        // The count shown is the size of the stored list, which replaces the
                        // number that initBlogFeed took from the BlogBean.
                        mCommentCount.setText(mList.size() + "");
                        // addData runs on every detail success, including after a pull refresh and
                        // after posting a comment.
                        mBlogFeedDetailAdapter.addData(mList);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
            break;
        // 发表评论成功
        case BlogMessageType.PUBLISH_BLOG_COMMENT_SUCCESS: {
            if (blogBean != null && blogBean.getFeedId() != null) {
                // Fetching the detail again makes the new comment appear through the
                // GET_BLOG_DETAIL_SUCCESS branch.
                initComment(blogBean.getFeedId());
            }

            break;
        }
        // 发表评论失败
        case BlogMessageType.PUBLISH_BLOG_COMMENT_ERROR:

            Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
            break;

        // 点赞成功
        case BlogMessageType.LIKE_PUBLISH_BLOG_SUCCESS: {
            Ret likeResult = (Ret) msg.obj;
            // The like result object is the new like count as a string, shown as it is.
            String count = (String) likeResult.getObj();

            if (mLikeCount != null) {
                mLikeCount.setText(count);
            }

            if (blogBean != null) {
                // The local flag is flipped rather than read from the response, so it follows the
                // value that onClick requested. The label then offers the opposite action.
                if (blogBean.getIsLiked() == 1) {
                    blogBean.setIsLiked(0);

                    if (mLikeTextView != null) {
                        mLikeTextView.setText("赞");
                    }

                } else {
                    blogBean.setIsLiked(1);

                    if (mLikeTextView != null) {
                        mLikeTextView.setText("取消赞");
                    }

                }
            }

            break;
        }
        default:
            break;
        }

        super.handleStateMessage(msg);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // heightDiff is the height of the window's root view minus the height of the
            // activity's root layout.
            int heightDiff = mActivityRootView.getRootView().getHeight()
                    - mActivityRootView.getHeight();
            // When the difference is at most 355 and the comment editor is open, the editor is
            // cleared and hidden and the action bar comes back. For example, a difference of 0
            // resets the bar, while 600 leaves the editor open.
            if (heightDiff <= 355 && mBottomCommentLay != null
                    && mBottomCommentLay.getVisibility() == View.VISIBLE) {
                mCommentEdit.setText("");
                mBottomLay.setVisibility(View.VISIBLE);
                mBottomCommentLay.setVisibility(View.GONE);

            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_feed_detail);

        mPhotoLoader = new PhotoLoader(this, null);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        // These grid sizes are in pixels: a 110dp item, a 3dp offset and a 12dp margin. At density
        // 3 they become 330, 9 and 36.
        imageViewItemSize = DensityUtil.dip2px(this, 110);
        offset = DensityUtil.dip2px(this, 3);

        gridViewMargin = DensityUtil.dip2px(this, 12);

        // The logic must be bound first because initData calls mBlogLogic through initComment.
        // initView must run before initData because initBlogFeed writes into header views that
        // initView creates.
        initLogics();
        initView();
        initData();

    }

    private void initData() {

        blogBean = (BlogBean) getIntent().getSerializableExtra("blogBean");
        initBlogFeed(blogBean);

        // The feed's comments are requested at once; the results arrive through
        // handleStateMessage.
        initComment(blogBean.getFeedId());

        // The adapter starts empty and is filled only by addData in handleStateMessage.
        mBlogFeedDetailAdapter = new BlogFeedDetailAdapter(this);
        mListView.setAdapter(mBlogFeedDetailAdapter);

    }

    private void initComment(final String feedId) {
        new Thread() {
            public void run() {

                // This runs off the UI thread and passes the current user id, which the click
                // branches treat as possibly null.
                mBlogLogic.getBlogFeedDetail(BaseApplication.getCurrentUserId(), feedId);

            }
        }.start();

    }

    private void initBlogFeed(BlogBean blog) {

        UserBean userBean = blog.getUser();
        imageLoader = new ImageLoader(this.getApplicationContext());
        // When the blog has no UserBean, the name stays empty and the avatar stays null, so the
        // header shows no name and photo loading is skipped.
        String displayName = "";
        String avatar = null;
        String userId = blog.getUserId();
        if (userBean != null) {
            displayName = userBean.getNickname();
            avatar = userBean.getImgId();
        }

        mDisplayName.setText(displayName);
        // createTm is turned into a string and formatted by DateUtil, which also receives the
        // labels for today and yesterday.
        mCreateTime.setText(DateUtil.getComparedTimeByTime(String.valueOf(blog.getCreateTm()), "今天",
                "昨天"));

        // The button label offers the opposite of the current state: 1 means liked, so the label
        // offers to cancel the like.
        if (blog.getIsLiked() == 1) {
            if (mLikeTextView != null) {
                mLikeTextView.setText("取消赞");
            }
        } else {
            if (mLikeTextView != null) {
                mLikeTextView.setText("赞");
            }
        }

        // 有头像时加载头像
        if (!TextUtils.isEmpty(avatar)) {

            // userId is passed both as the owner and as the last argument, and the avatar id is
            // appended to the download address as fileId.
            PhotoLoader.PhotoInfo photoInfo = new PhotoLoader.PhotoInfo(PhotoLoader.FaceType.THUMBNAIL, userId,
                    PhotoLoader.FaceSource.Stranger, R.drawable.icon_default_avatar,
                    "http://files.example:8080/italk-ofs/downloadfile?fileId=" + avatar, FACE_WIDTH, FACE_HEIGHT,
                    userId);
            mPhotoLoader.loadPhoto(mHeadImageView, photoInfo);
        }

        String blogText = blog.getText();
        if (TextUtils.isEmpty(blogText)) {
            mBlogContent.setVisibility(View.GONE);
        } else {
            mBlogContent.setVisibility(View.VISIBLE);
            mBlogContent.setText(blogText.trim());

        }

        int commentCount = blog.getCommentCount();
        mCommentCount.setText(String.valueOf(commentCount));

        int likeCount = blog.getLikeCount();
        mLikeCount.setText(String.valueOf(likeCount));

        String sourceIds = blog.getSourceId();

        String[] souIds = null;
        if (!TextUtils.isEmpty(sourceIds)) {
            // sourceId is a comma-separated list of image ids. An empty string means no images,
            // so the grid is hidden.
            souIds = sourceIds.split("\\,");
        }

        // split drops trailing empty strings, so "," yields an empty array and the grid is hidden
        // just as when there are no ids, while "a,b," yields two ids.
        if (souIds != null && souIds.length > 0) {

            // With fewer than five images, the grid is narrowed to the screen width minus one
            // item, the offset and both margins. For example, a screen 1080 px wide at density 3
            // gives 1080 - 330 - 9 - 72 = 669 px. With five or more images the grid fills the
            // parent. Both cases get the same side margins and a 10dp top margin.
            if (souIds.length < 5) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth
                        - imageViewItemSize - offset - gridViewMargin * 2, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(gridViewMargin, DensityUtil.dip2px(this, 10), gridViewMargin, 0);
                mImageGridView.setLayoutParams(params);

                mImageGridView.setVisibility(View.VISIBLE);

            } else {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(gridViewMargin, DensityUtil.dip2px(this, 10), gridViewMargin, 0);
                mImageGridView.setLayoutParams(params);
                mImageGridView.setVisibility(View.VISIBLE);

            }

            // The adapter receives the ids exactly as split, without trimming.
            BlogGridViewAdapter blogGridAdapter = new BlogGridViewAdapter(this, souIds);
            mImageGridView.setAdapter(blogGridAdapter);

        } else {
            mImageGridView.setVisibility(View.GONE);
        }

    }

    private void initView() {

        initTitle();
        initPull();
        mListView = (ListView) findViewById(R.id.feed_detail_list);

        // Adding the feed as a header with isSelectable false makes it scroll with the comments
        // but ignore item clicks. It is added here, before initData sets the adapter.
        mListView.addHeaderView(getHeaderView(), null, false);

        mBottomLay = (LinearLayout) findViewById(R.id.bottom_layout);

        mCommentLay = (LinearLayout) findViewById(R.id.comment_layout);
        mLikeLay = (LinearLayout) findViewById(R.id.like_layout);

        mLikeTextView = (TextView) findViewById(R.id.blog_feed_liked_tv);

        mCommentLay.setOnClickListener(this);
        mLikeLay.setOnClickListener(this);

        mBottomCommentLay = (RelativeLayout) findViewById(R.id.bottom_comment_layout);

        mCommentEdit = (EditText) findViewById(R.id.comment_edittext);

        mSendBtn = (Button) findViewById(R.id.send_btn);

        mCommentEdit.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        mActivityRootView = (RelativeLayout) findViewById(R.id.root_view);
    }

    private View getHeaderView() {

        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent, so its child views are reached only through the
        // fields assigned here.
        headerView = layoutInflater.inflate(R.layout.blog_feed_detail_header, null);

        mHeadImageView = (ImageView) headerView.findViewById(R.id.sns_head);
        mHeadImageView.setOnClickListener(this);
        mDisplayName = (TextView) headerView.findViewById(R.id.sns_displayname);
        mCreateTime = (TextView) headerView.findViewById(R.id.sns_time);
        mBlogContent = (TextView) headerView.findViewById(R.id.sns_msg);

        mCommentCount = (TextView) headerView.findViewById(R.id.sns_comment_count_tv);
        mLikeCount = (TextView) headerView.findViewById(R.id.sns_liked_count_tv);
        mImageGridView = (GridView) headerView.findViewById(R.id.sns_photo_gridView);
        return headerView;
    }

    private void initTitle() {

        mTitleTextView = (TextView) findViewById(R.id.title_textView);
        mTitleTextView.setText("日志");

        View backImageView = findViewById(R.id.back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);

    }

    private void initPull() {
        mRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.feed_detail_refresh_layout);

        mRefreshLayout.setKeepHeaderWhenRefresh(false);
        mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull runs initComment again; the indicator is stopped by refreshComplete in
                // handleStateMessage.
                initComment(blogBean.getFeedId());

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the comment list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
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
        switch (v.getId()) {

        case R.id.back:
            finish();
            break;

        case R.id.sns_head: {
            // Tapping the avatar opens the profile screen through an implicit intent action, and
            // only when the feed belongs to another user.
            if (blogBean != null
                    && blogBean.getUserId() != null
                    && !blogBean.getUserId().equals(
                            BaseApplication.getCurrentUserId())) {

                Intent intent = new Intent("cn.sydatro.tortoise.FRIENDPROFILE");
                intent.putExtra("friendUserId", blogBean.getUserId());
                startActivity(intent);

            }
            break;
        }
        case R.id.like_layout: {

            // Liking needs a logged-in user; without one, the login screen opens instead.
            if (BaseApplication.getCurrentUserId() == null) {

                startLoginActivity();

            } else {
                int isLiked = blogBean.getIsLiked();

                // This sends the opposite of the current flag: isLiked 1 sends 0, and any other
                // value sends 1. Unlike publishing, this call runs on the calling thread.
                mBlogLogic.like(BaseApplication.getCurrentUserId(), blogBean.getFeedId(),
                        isLiked == 1 ? 0 : 1);

                Logger.d(TAG, "blog_feed_liked_iv");
            }

            break;
        }
        case R.id.comment_layout: {

            if (BaseApplication.getCurrentUserId() == null) {

                startLoginActivity();

            } else {
                // The action bar is swapped for the comment editor, which onKeyDown, sending or
                // the layout listener reverse.
                mBottomLay.setVisibility(View.GONE);
                mBottomCommentLay.setVisibility(View.VISIBLE);
                mCommentEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is shown, not toggled, so it opens along with the focus placed on
                // the comment box even when it is already up.
                imm.showSoftInput(mCommentEdit, 0);
            }

            break;
        }

        case R.id.send_btn:

            if (BaseApplication.getCurrentUserId() == null) {

                startLoginActivity();

            } else {

                String comment = mCommentEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(comment)) {
                    final CommentBean commentBean = new CommentBean();
                    String feedId = blogBean.getFeedId();
                    commentBean.setUserId(BaseApplication.getCurrentUserId());
                    commentBean.setFeedId(feedId);
                    commentBean.setText(comment);
                    commentBean.setTitle("hi");

                    publishComment(commentBean);
                    // The box is cleared and the editor closed right after the publish thread
                    // starts, so the outcome is seen only through the progress dialog and
                    // handleStateMessage.
                    mCommentEdit.setText("");

                    mBottomLay.setVisibility(View.VISIBLE);
                    mBottomCommentLay.setVisibility(View.GONE);
                    hideInputWindow(this);

                }
            }

            break;

        default:
            break;
        }
    }

    private void publishComment(final CommentBean commentBean) {

        // handleStateMessage dismisses this dialog for any message that arrives.
        showProgressDialog();
        // 用线程去发评论
        new Thread() {
            public void run() {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Any key, not only back, closes an open comment editor and is consumed; otherwise the key
        // goes to the default handling.
        if (mBottomCommentLay != null && mBottomCommentLay.getVisibility() == View.VISIBLE) {
            mBottomCommentLay.setVisibility(View.GONE);
            mBottomLay.setVisibility(View.VISIBLE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
