/*
 * Shows one goods item, taken from the launching Intent as a serialized GoodsBean, as a list
 * header with avatar, name, relative time, text, image grid and like and comment counts, above a
 * list of its comments. Requests to the market logic go out on background threads, except the like
 * request. Every reply comes back through handleStateMessage, which first ends the progress dialog
 * and any pull-to-refresh and then updates the screen by message type. A successful detail fetch
 * reads the comment list stored locally for the feed id and hands it to the adapter. Publishing a
 * comment starts another fetch. onCreate must call initLogics, then initView, then initData,
 * because initData uses both the views and mMarketLogic.
 */
package cn.sydatro.tortoise.ui.homepage.market;

import android.content.Context;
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
import cn.sydatro.tortoise.common.FusionMessageType.MarketMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.CommentDbHelper;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.GoodsBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.UserBean;
import cn.sydatro.tortoise.logic.homepage.IMarketLogic;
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

/**
 * 商品详情页<br>
 */
public class GoodsDetailActivity extends BasicActivity implements
		View.OnClickListener {

	private static final String TAG = "GoodsDetailActivity";
	/**
	 * Pixel size of the avatar thumbnail that PhotoLoader is asked for, in both directions.
	 */
	private static final int FACE_WIDTH = 114;
	private static final int FACE_HEIGHT = 114;

	private TextView mTitleTextView;

	private ListView mListView;

	private View headerView;

	private TextView mDisplayName;
	private ImageView mHeadImageView;
	private TextView mGoodsContent;

	private PtrClassicFrameLayout mRefreshLayout;

	private GoodsDetailAdapter mGoodsDetailAdapter;

	private LinearLayout mLikeLay;
	private LinearLayout mCommentLay;
	private TextView mCommentCount;
	private TextView mLikeCount;
	private ImageView mCommentImageView;
	private ImageView mLikeImageView;
	private TextView mLikeTextView;

	private LinearLayout mBottomLay;
	private RelativeLayout mBottomCommentLay;
	private EditText mCommentEdit;

	private GoodsBean goodsBean;

	private TextView mCreateTime;

	private IMarketLogic mMarketLogic;

	private ImageLoader imageLoader;

	private GridView mImageGridView;

	public PhotoLoader mPhotoLoader;

	/**
	 * Pixel sizes converted from dp in onCreate. initGoodsInfo uses them to size the image grid.
	 */
	private int imageViewItemSize;
	private int offset;
	private int gridViewMargin;
	private int screenWidth;

	/**
	 * Runs for every state reply. The dialog and the refresh indicator are ended before the
	 * switch, whatever the type, so a pull refresh and a comment send both finish here. The
	 * message then goes on to the superclass.
	 */
	@Override
	protected void handleStateMessage(Message msg) {
		Logger.d(TAG, "handleStateMessage");
		dismissProgressDialog();
		mRefreshLayout.refreshComplete();

		switch (msg.what) {
		case MarketMessageType.GET_GOODS_DETAIL_SUCCESS:
			Ret result = (Ret) msg.obj;
			BlogDetailBean responseBean = (BlogDetailBean) result.getObj();
			ResultBean resultBean = responseBean.getResult();
			int retCode = resultBean.getRetCode();
			// A retCode of 0 means success; any other value only shows a toast. Past retCode, the
			// reply body is not read: the comments come from CommentDbHelper.
			if (retCode == 0) {
				if (this.goodsBean != null && this.goodsBean.getFeedId() != null) {
					List<CommentBean> commentList = CommentDbHelper
							.getInstance().getCommentList(
									this.goodsBean.getFeedId());
					if (commentList != null) {
						// Replaces the count shown from goodsBean.getCommentCount() with the size
						// of the stored list.
						mCommentCount.setText(String.valueOf(commentList.size()));
						// addData swaps in this list rather than appending to it, so repeated
						// fetches do not duplicate rows.
						mGoodsDetailAdapter.addData(commentList);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case MarketMessageType.LIKE_PUBLISH_GOODS_SUCCESS:
			Ret likeResult = (Ret) msg.obj;
			// The reply carries the new count as a String, and it is shown as is.
			String favorCount = (String) likeResult.getObj();

			if (null != mLikeCount) {
				mLikeCount.setText(favorCount);
			}
			// The local flag flips only here, once the server has answered. For example, isLiked 1
			// becomes 0 and the label is set to the same text initGoodsInfo uses for an item that
			// is not liked.
			if (null != this.goodsBean) {
				if (this.goodsBean.getIsLiked() == 1) {
					this.goodsBean.setIsLiked(0);
					if (null != mLikeTextView) {
						mLikeTextView.setText("赞");
					}
				} else {
					this.goodsBean.setIsLiked(1);
					if (null != mLikeTextView) {
						mLikeTextView.setText("取消赞");
					}
				}
			}

			break;
		// Reply after a comment is published. The detail is fetched again so the new comment shows
		// up through the GET_GOODS_DETAIL_SUCCESS branch.
		case MarketMessageType.PUBLISH_GOODS_COMMENT_SUCCESS:
			if (this.goodsBean != null && this.goodsBean.getFeedId() != null) {
				initComment(this.goodsBean.getFeedId());
			}

			break;

		default:
			break;
		}

		super.handleStateMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_goods_detail);

		mPhotoLoader = new PhotoLoader(this, null);

		// 获取屏幕尺寸等
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Same three sizes as GoodsDetailAdapter computes, so the header grid and the comment
		// grids line up.
		imageViewItemSize = DensityUtil.dip2px(this, 110);
		offset = DensityUtil.dip2px(this, 3);
		gridViewMargin = DensityUtil.dip2px(this, 12);

		// The order matters: the views and the logic must exist before initData fills the header
		// and starts the first fetch.
		initLogics();
		initView();
		initData();
	}

	/**
	 * The launching Intent must carry a GoodsBean under "goodsBean", because the following lines
	 * dereference it straight away.
	 */
	private void initData() {
		goodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");
		Logger.i(TAG, "initData goodsBean: " + goodsBean.getUserId());
		initGoodsInfo(goodsBean);
		// Starts the first fetch. The adapter it fills is created just after this call.
		initComment(goodsBean.getFeedId());
		mGoodsDetailAdapter = new GoodsDetailAdapter(this);
		mListView.setAdapter(mGoodsDetailAdapter);
	}

	/**
	 * Runs getGoodsDetail on a new thread for the current user and this feed id. The result
	 * arrives as GET_GOODS_DETAIL_SUCCESS in handleStateMessage. It is called at start, on
	 * pull-to-refresh and after a comment is published, and each call starts its own thread.
	 */
	private void initComment(final String goodsId) {
		new Thread() {
			public void run() {
				mMarketLogic.getGoodsDetail(
						BaseApplication.getCurrentUserId(), goodsId);
			}
		}.start();
	}

	/**
	 * Fills the header views from the bean. The user id prefers goodsBean.getUserId() and falls
	 * back to the nested user's id. When there is no nested user, the name is blank and no avatar
	 * is requested.
	 */
	private void initGoodsInfo(GoodsBean goodsBean) {
		UserBean userBean = goodsBean.getUser();
		imageLoader = new ImageLoader(getApplicationContext());
		String nickname = "";
		String userId = null;
		String imgId = null;

		if (goodsBean.getUserId() != null) {
			userId = goodsBean.getUserId();
		} else {
			if (userBean != null) {
				userId = String.valueOf(userBean.getUserId());
			}
		}

		if (userBean != null) {
			nickname = userBean.getNickname();
			imgId = userBean.getImgId();
		}
		mDisplayName.setText(nickname);
		mCreateTime.setText(DateUtil.getComparedTimeByTime(
				String.valueOf(goodsBean.getCreateTm()), "今天", "昨天"));

		// The label follows isLiked with the same two strings the like reply sets, so the first
		// reply toggles from a consistent state.
		if (goodsBean.getIsLiked() == 1) {
			if (null != mLikeTextView) {
				mLikeTextView.setText("取消赞");
			}
		} else {
			if (null != mLikeTextView) {
				mLikeTextView.setText("赞");
			}
		}

		// With no image id the avatar view keeps whatever the header layout gives it. Otherwise
		// PhotoLoader gets the download URL, the default avatar resource and the 114 by 114 size.
		if (!TextUtils.isEmpty(imgId)) {
			String imgUrl = "http://files.example:8080/italk-ofs/downloadfile?fileId="
					+ imgId;

			PhotoLoader.PhotoInfo info = new PhotoLoader.PhotoInfo(
					PhotoLoader.FaceType.THUMBNAIL, userId,
					PhotoLoader.FaceSource.Stranger,
					R.drawable.icon_default_avatar, imgUrl, FACE_WIDTH,
					FACE_HEIGHT, userId);
			mPhotoLoader.loadPhoto(mHeadImageView, info);
		}

		String blogContent = goodsBean.getText();
		if (TextUtils.isEmpty(blogContent)) {
			mGoodsContent.setVisibility(View.GONE);
		} else {
			mGoodsContent.setVisibility(View.VISIBLE);
			mGoodsContent.setText(blogContent.trim());
		}
		// These counts come from the bean passed in. The comment count is replaced when a fetch
		// succeeds.
		mCommentCount.setText(String.valueOf(goodsBean.getCommentCount()));
		mLikeCount.setText(String.valueOf(goodsBean.getLikeCount()));
		String sourceId = goodsBean.getSourceId();
		String[] sourceIds = null;

		if (!TextUtils.isEmpty(sourceId)) {
			// A comma-separated list of image ids. An empty sourceId means no images, so the grid
			// is hidden.
			sourceIds = sourceId.split("\\,");
		}

		// String.split drops trailing empty strings, so a sourceId of "," yields length 0 and
		// hides the grid. With fewer than 5 ids the grid is narrowed: for example, with
		// screenWidth 1080, item 330, offset 9 and margin 36 its width is 1080 - 330 - 9 - 72 =
		// 669 px. With 5 or more ids it fills the parent. Both cases get the same side margins and
		// a 10dp top margin.
		if (sourceIds != null && sourceIds.length > 0) {
			LinearLayout.LayoutParams layoutParams = null;
			if (sourceIds.length < 5) {
				layoutParams = new LinearLayout.LayoutParams(screenWidth
						- imageViewItemSize - offset - gridViewMargin * 2,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gridViewMargin,
						DensityUtil.dip2px(this, 10), gridViewMargin, 0);
				mImageGridView.setLayoutParams(layoutParams);
				mImageGridView.setVisibility(View.VISIBLE);
			} else {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(gridViewMargin,
						DensityUtil.dip2px(this, 10), gridViewMargin, 0);
				mImageGridView.setLayoutParams(layoutParams);
				mImageGridView.setVisibility(View.VISIBLE);
			}
			mImageGridView.setAdapter(new BlogGridViewAdapter(this, sourceIds));
		} else {
			mImageGridView.setVisibility(View.GONE);
		}

	}

	/**
	 * The header must be inflated and added before initData calls setAdapter, since adding a
	 * header after the adapter is not supported on older Android versions. The header is added as
	 * not selectable.
	 */
	private void initView() {
		initTitle();
		initPull();
		mListView = (ListView) findViewById(R.id.feed_detail_list);
		mListView.addHeaderView(getHeaderView(), null, false);

		mCommentLay = (LinearLayout) findViewById(R.id.comment_layout);
		mLikeLay = (LinearLayout) findViewById(R.id.like_layout);
		mLikeTextView = (TextView) findViewById(R.id.blog_feed_liked_tv);

		mCommentLay.setOnClickListener(this);

		mBottomLay = (LinearLayout) findViewById(R.id.bottom_layout);
		mBottomCommentLay = (RelativeLayout) findViewById(R.id.bottom_comment_layout);
		mCommentEdit = (EditText) findViewById(R.id.comment_edittext);
		findViewById(R.id.send_btn).setOnClickListener(this);
		mCommentEdit.setOnClickListener(this);
		mLikeLay.setOnClickListener(this);
	}

	/**
	 * Inflates the header with no parent and binds its child views to fields. Those fields must be
	 * set before initGoodsInfo runs.
	 */
	private View getHeaderView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = layoutInflater.inflate(
				R.layout.market_goods_detail_header, null);

		mHeadImageView = (ImageView) headerView.findViewById(R.id.sns_head);
		mHeadImageView.setOnClickListener(this);
		mDisplayName = (TextView) headerView.findViewById(R.id.sns_displayname);
		mCreateTime = (TextView) headerView.findViewById(R.id.sns_time);
		mGoodsContent = (TextView) headerView.findViewById(R.id.sns_msg);
		mCommentCount = (TextView) headerView
				.findViewById(R.id.sns_comment_count_tv);
		mLikeCount = (TextView) headerView
				.findViewById(R.id.sns_liked_count_tv);
		mImageGridView = (GridView) headerView
				.findViewById(R.id.sns_photo_gridView);
		return headerView;
	}

	private void initTitle() {

		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText("商品");
		final View backImageView = findViewById(R.id.back);

		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);

	}

	/**
	 * A pull calls initComment. The indicator stays up until handleStateMessage calls
	 * refreshComplete.
	 */
	private void initPull() {
		mRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.feed_detail_refresh_layout);
		mRefreshLayout.setLastUpdateTimeRelateObject(this);
		mRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// goodsBean is read when the pull happens, by which point initData has set it.
				initComment(goodsBean.getFeedId());
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts only when the list is scrolled to its top. mListView is assigned
				// after initPull returns, but it is read only when the user pulls.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}
		});

		mRefreshLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				Logger.d(TAG, "addPtrUIHandler");
			}
		});

	}

	/**
	 * Comment, like and send all need a logged-in user; when the current user id is null, the
	 * login screen opens instead.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_layout:
			if (BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			} else {
				// Swaps the bottom bar for the comment input and gives the edit box focus before
				// asking for the keyboard.
				mBottomLay.setVisibility(View.GONE);
				mBottomCommentLay.setVisibility(View.VISIBLE);
				mCommentEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// This shows the keyboard rather than toggling it, so a keyboard that is already
				// up stays up.
				imm.showSoftInput(mCommentEdit, 0);
			}
			break;
		case R.id.like_layout:
			if (BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			} else {
				int isLiked = this.goodsBean.getIsLiked();
				// The request asks for the opposite of the current state. The local flag is
				// flipped only when the LIKE_PUBLISH_GOODS_SUCCESS reply arrives.
				int oprType = (isLiked == 1 ? 0 : 1);

				// Unlike the fetch and publish requests, this call runs on the UI thread and shows
				// no progress dialog.
				mMarketLogic.like(BaseApplication.getCurrentUserId(),
						goodsBean.getFeedId(), oprType);
				Logger.d(TAG, "blog_feed_liked_iv");
			}
			break;
		case R.id.send_btn:
			if (BaseApplication.getCurrentUserId() == null) {
				startLoginActivity();
			} else {
				String commentContent = mCommentEdit.getText().toString()
						.trim();
				// Text that is empty after trimming is ignored, and the input stays open.
				if (!TextUtils.isEmpty(commentContent)) {
					CommentBean commentBean = new CommentBean();
					String goodsId = goodsBean.getFeedId();
					commentBean.setUserId(BaseApplication.getCurrentUserId());
					commentBean.setFeedId(goodsId);
					commentBean.setText(commentContent);
					commentBean.setTitle("hi");
					publishComment(commentBean);
					// The box is cleared and the bar restored right after the request is handed
					// off, without waiting for the reply.
					mCommentEdit.setText("");
					mBottomLay.setVisibility(View.VISIBLE);
					mBottomCommentLay.setVisibility(View.GONE);
					hideInputWindow(this);
				}
			}
			break;
		case R.id.sns_head:
			// Opens the author's profile through an action Intent only when the author id is known
			// and differs from the current user; tapping your own avatar does nothing.
			if (this.goodsBean != null
					&& this.goodsBean.getUserId() != null
					&& !this.goodsBean.getUserId().equals(
							BaseApplication.getCurrentUserId())) {
				Intent friendProfileIntent = new Intent(
						"cn.sydatro.tortoise.FRIENDPROFILE");
				friendProfileIntent.putExtra("friendUserId", goodsBean.getUserId());
				startActivity(friendProfileIntent);
			}

			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	// 加入商品评论
	private void publishComment(final CommentBean commentBean) {
		showProgressDialog();
		new Thread() {
			public void run() {
				mMarketLogic.publishComment(commentBean);
			}
		}.start();
	}

	/**
	 * Must run before any request, since each request goes through mMarketLogic.
	 */
	protected void initLogics() {
		mMarketLogic = (IMarketLogic) getLogicByInterfaceClass(IMarketLogic.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Any key, not only back, closes the open comment input and is consumed. When the input is
		// closed, the key goes on to the superclass.
		if (null != mBottomCommentLay && mBottomCommentLay.getVisibility() == View.VISIBLE) {
			mBottomCommentLay.setVisibility(View.GONE);
			mBottomLay.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

}
