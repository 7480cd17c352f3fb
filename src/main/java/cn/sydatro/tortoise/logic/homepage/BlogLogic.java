/*
 * Runs blog feed operations for the UI. Each request method hands the work to a new
 * BlogHttpManager or xUtils HttpUtils, and its callback wraps the outcome in a Ret and posts a
 * success or error message type through the base class's sendMessage, so callers get results as
 * messages, not return values. Successful list, detail, comment and like responses are also
 * written to the local feed and comment stores, whose helpers are obtained in the constructor; the
 * FromDb methods read those stores back and return lists directly.
 */
package cn.sydatro.tortoise.logic.homepage;

import android.content.Context;
import android.net.Uri;

import cn.sydatro.tortoise.common.FusionMessageType.BlogMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.CommentDbHelper;
import cn.sydatro.tortoise.common.db.FeedInfoDbHelper;
import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.BlogListRespBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.UploadResponseBean;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRsp;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRspBean;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.net.homepage.BlogHttpManager;
import cn.sydatro.tortoise.utils.DbUtil;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

/**
 * 博客相关逻辑
 */
public class BlogLogic extends BaseLogic implements IBlogLogic {
	protected static final String TAG = "BlogLogic";
	// 应用上下文
	private Context mContext;
	// 动态数据库操作帮助类
	private FeedInfoDbHelper mFeedInfoDbHelper;
	// 评论数据库操作帮助类
	private CommentDbHelper mCommentDbHelper;

	/**
	 * Both helpers come from getInstance here; the context is kept only to resolve image Uris to
	 * file paths during uploads.
	 */
	public BlogLogic(Context context) {
		this.mContext = context;
		mFeedInfoDbHelper = FeedInfoDbHelper.getInstance();
		mCommentDbHelper = CommentDbHelper.getInstance();
	}

	/**
	 * 发起说说发布，设置请求参数，在回调中发送不同通知
	 */
	@Override
	public void publishBlog(String userid, BlogBean requestInfo) {
		String reqContent = requestInfo.getText();
		// Newlines in the text become spaces before sending, so "a\nb" is sent as "a b"; null or
		// empty text is left as is. This changes the caller's bean in place.
		if (!StringUtil.isNullOrEmpty(reqContent) && reqContent.contains("\n")) {
			requestInfo.setText(reqContent.replace("\n", " "));
		}
		BlogHttpManager httpManager = new BlogHttpManager();
		httpManager.publishSnsFeed(BlogActionMsg.BlogActionType.BLOG_ACTION_PUBLISH, userid, requestInfo,
				new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> ret = new Ret<Object>();
						// The server result code is copied into Ret in every case; the response
						// object is attached only when the transport call succeeded.
						ret.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							ret.setObj(response.getObj());
							sendMessage(BlogMessageType.PUBLISH_MESSAGE_SUCCESS, ret);
						} else {
							sendMessage(BlogMessageType.PUBLISH_MESSAGE_ERROR, ret);
						}
					}

					@Override
					public void onProgress(boolean dirction) {
					}
				});
	}

	@Override
	public void uploadImage(List<Uri> imageUriList) {
		// Sends one POST per image, so n non-null Uris give n requests, each reporting through its
		// own success or error message; null entries are skipped without any message.
		for (final Uri uri : imageUriList) {
			if (uri != null) {
				RequestParams params = new RequestParams();
				// The Uri is resolved to a file path through the application context, and that
				// file is sent as the multipart part named file.
				String uriString = DbUtil.getImagePathByUri(mContext.getApplicationContext(), uri);
				File file = new File(uriString);
				params.addBodyParameter("file", file);
				HttpUtils http = new HttpUtils();

				String url = "http://upload.example:8080/italk-ofs/uploadfile?type=1";
				Logger.d(TAG, "URL = " + url);

				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// isUploading separates bytes being sent from bytes of the reply being
						// read; both are only logged.
						if (isUploading) {
							Logger.d(TAG, "upload: " + current + "/" + total + ",uri =" + uri);
						} else {
							Logger.d(TAG, "reply: " + current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Ret<Object> ret = new Ret<Object>();
						// The JSON body is parsed into an upload bean, and its file description is
						// what listeners receive.
						UploadResponseBean uploadResponseBean = JsonUtil.getUploadResponseBean(responseInfo.result);
						FileDesc desc = uploadResponseBean.getRetDesc();
						// Stamping the local Uri on the description lets a listener match each of
						// the parallel replies to its picture.
						desc.setUri(uri);// 图片Uri(手机本地)
						ret.setRet(uploadResponseBean.getRetCode());
						ret.setObj(desc);
						sendMessage(BlogMessageType.UPLOAD_FILE_SUCCESS, ret);
						Logger.d(TAG, "onSuccess responseInfo.result =" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Ret<Object> ret = new Ret<Object>();
						// A fresh description marked unsuccessful carries the Uri, so the failed
						// picture can still be identified; no result code is set.
						FileDesc desc = new FileDesc();
						desc.setUri(uri);
						desc.setSuccess(false);
						ret.setObj(desc);
						sendMessage(BlogMessageType.UPLOAD_FILE_ERROR, ret);
						Logger.d(TAG, "onFailure msg:" + msg + ",error:" + error.toString());
					}
				});
			}
		}
	}

	/**
	 * Puts every non-null image into a single multipart request, naming parts by list index: for
	 * [a, null, c] the parts are file0 and file2. One success or error message is sent for the
	 * whole batch.
	 */
	public void uploadImages(List<Uri> imageUriList) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < imageUriList.size(); i++) {
			Uri uri = imageUriList.get(i);
			if (uri != null) {
				String uriString = DbUtil.getImagePathByUri(mContext.getApplicationContext(), uri);
				File file = new File(uriString);
				params.addBodyParameter("file" + i, file);
			}
		}
		HttpUtils http = new HttpUtils();
		String url = "http://upload.example:8080/italk-ofs/uploadfile?type=1";
		Logger.d(TAG, "URL = " + url);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Logger.d(TAG, "upload: " + current + "/" + total);
				} else {
					Logger.d(TAG, "reply: " + current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Ret<Object> ret = new Ret<Object>();
				UploadResponseBean uploadResponseBean = JsonUtil.getUploadResponseBean(responseInfo.result);
				FileDesc desc = uploadResponseBean.getRetDesc();
				ret.setRet(uploadResponseBean.getRetCode());
				ret.setObj(desc);
				sendMessage(BlogMessageType.UPLOAD_FILE_SUCCESS, desc);
				Logger.d(TAG, "onSuccess responseInfo.result =" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure is reported as a bare message type with no payload.
				sendEmptyMessage(BlogMessageType.UPLOAD_FILE_ERROR);
				Logger.d(TAG, "onFailure msg:" + msg + ",error:" + error.toString());
			}
		});
	}

	@Override
	public List<BlogBean> getBlogFeedListFromDb(String userId, int count) {
		return mFeedInfoDbHelper.getBlogList();
	}

	@Override
	public List<BlogBean> getBlogFeedListFromDb(int count, int offset, long endTime) {
		// Builds the paging text as offset then count, so offset 20 with count 10 yields "20 ,
		// 10"; endTime is passed to the helper unchanged.
		String limit = new StringBuilder().append(offset).append(" , ").append(count).toString();
		return mFeedInfoDbHelper.getBlogList(limit, endTime);
	}

	/**
	 * Fetches a page of feeds. On transport success the result block's code decides the outcome: 0
	 * means success and, only when userId is non-null, the returned feeds are saved with
	 * isHeadRefresh telling the helper whether this was a refresh from the top; any other code
	 * means error.
	 */
	@Override
	public void getBlogFeedList(final String userId, String reqType, long timestamp, int reqCount,
			final boolean isHeadRefresh) {
		BlogHttpManager httpManager = new BlogHttpManager();
		httpManager.getBlogList(BlogActionMsg.BlogActionType.GET_BOLG_LIST, userId, reqType, timestamp,
				reqCount, new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> ret = new Ret<Object>();
						ret.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							ret.setObj(response.getObj());
							BlogListRespBean listRespBean = (BlogListRespBean) response.getObj();
							ResultBean result = listRespBean.getResult();
							// A missing result block is treated as failure, as in getPetFeedList.
							if (result == null) {
								sendMessage(BlogMessageType.GET_BLOG_LIST_ERROR, ret);
								return;
							}
							int code = result.getRetCode();
							if (code == 0) {
								// Without a user id the page is still reported as a success but is
								// not stored.
								if (userId != null) {
									List<BlogBean> reqInfos = listRespBean.getInfos();
									// 同步到数据库
									mFeedInfoDbHelper.insertFeedList(reqInfos, isHeadRefresh);
								}
								sendMessage(BlogMessageType.GET_BLOG_LIST_SUCCESS, ret);
							} else {
								sendMessage(BlogMessageType.GET_BLOG_LIST_ERROR, ret);
							}
						} else {
							sendMessage(BlogMessageType.GET_BLOG_LIST_ERROR, ret);
						}
					}

					@Override
					public void onProgress(boolean dirction) {
					}
				});
	}

	/**
	 * Loads one feed's detail; the success message is sent whenever the transport call succeeds,
	 * whether or not comments came back.
	 */
	@Override
	public void getBlogFeedDetail(final String userId, String feedId) {
		BlogHttpManager httpManager = new BlogHttpManager();
		httpManager.getBlogDetail(BlogActionMsg.BlogActionType.GET_BOLG_DETAIL, userId, feedId,
				new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> ret = new Ret<Object>();
						ret.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							ret.setObj(response.getObj());
							BlogDetailBean detailBean = (BlogDetailBean) response.getObj();
							// Comments are stored only when the body and its comment list are both
							// non-null and a user id was given; otherwise storing is skipped
							// silently.
							if (detailBean != null && detailBean.getComments() != null) {// 评论列表不为空，并且用户已登录
								if (userId != null) {
									// 同步到数据库
									mCommentDbHelper.insertCommentList(detailBean.getComments());
								}
							}
							sendMessage(BlogMessageType.GET_BLOG_DETAIL_SUCCESS, ret);
						} else {
							sendMessage(BlogMessageType.GET_BLOG_DETAIL_ERROR, ret);
						}
					}

					@Override
					public void onProgress(boolean dirction) {
					}
				});
	}

	/**
	 * Publishes a comment and, on result code 0, adds one to the stored comment count of
	 * commentBean's feed before posting success, so local lists stay in step without a refetch.
	 */
	@Override
	public void publishComment(final CommentBean commentBean) {
		BlogHttpManager httpManager = new BlogHttpManager();
		httpManager.publishComment(BlogActionMsg.BlogActionType.BLOG_ACTION_COMMENT_PUBLISH,
				commentBean, new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> ret = new Ret<Object>();
						ret.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							ret.setObj(response.getObj());
							BlogCommentRespBean rspbean = (BlogCommentRespBean) response.getObj();
							// A null body, or one without a result block, counts as failure even
							// though the transport call succeeded.
							if (rspbean == null || rspbean.getResult() == null) {
								sendMessage(BlogMessageType.PUBLISH_BLOG_COMMENT_ERROR, ret);
								return;
							}
							ResultBean result = rspbean.getResult();
							int code = result.getRetCode();
							if (code == 0) {
								// 发表评论成功，记录下来评论数存到数据库
								mFeedInfoDbHelper.updateCommentCountAddOne(commentBean.getFeedId());
								sendMessage(BlogMessageType.PUBLISH_BLOG_COMMENT_SUCCESS, ret);
							} else {
								sendMessage(BlogMessageType.PUBLISH_BLOG_COMMENT_ERROR, ret);
							}
						} else {
							sendMessage(BlogMessageType.PUBLISH_BLOG_COMMENT_ERROR, ret);
						}
					}

					@Override
					public void onProgress(boolean dirction) {
					}
				});
	}

	/**
	 * Sends a like or unlike for the feed with nFavorActFlag as given. Success needs transport
	 * success, a non-null body with an inner like response, and a result code of 0. Ret then
	 * carries the returned favour count instead of the whole response, and the stored feed is
	 * updated with the flag and that count.
	 */
	@Override
	public void like(final String userId, final String feedId, final int nFavorActFlag) {
		BlogHttpManager httpManager = new BlogHttpManager();
		httpManager.like(BlogActionMsg.BlogActionType.BLOG_ACTION_LIKE, userId, feedId, nFavorActFlag,
				new IHttpListener() {

					@Override
					public void onResult(int action, Response response) {
						Ret<Object> ret = new Ret<Object>();
						ret.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							likeOrUnlikeRspBean likeBean = (likeOrUnlikeRspBean) response.getObj();
							if (likeBean != null && likeBean.getLkRsp() != null) {
								likeOrUnlikeRsp lkBean = likeBean.getLkRsp();
								if (lkBean.getResult() != null && lkBean.getResult().getRetCode() == 0) {
									ret.setObj(lkBean.getFavorCount());
									// 同步数据库
									mFeedInfoDbHelper.updateFeedLikedOrUnLiked(userId, feedId, nFavorActFlag, lkBean.getFavorCount());
									sendMessage(BlogMessageType.LIKE_PUBLISH_BLOG_SUCCESS, ret);
								} else {
									// On error paths the Ret object stays empty; only the result
									// code is set.
									sendMessage(BlogMessageType.LIKE_PUBLISH_BLOG_ERROR, ret);
								}
							} else {
								sendMessage(BlogMessageType.LIKE_PUBLISH_BLOG_ERROR, ret);
							}
						} else {
							sendMessage(BlogMessageType.LIKE_PUBLISH_BLOG_ERROR, ret);
						}
					}

					@Override
					public void onProgress(boolean dirction) {
					}
				});
	}

	/**
	 * Fetches the feeds of one pet. Unlike getBlogFeedList, a result code of 0 stores the feeds
	 * whatever userId is, and the refresh flag passed to the helper is always false.
	 */
	@Override
	public void getPetFeedList(String userId, String reqType, long timestamp, int reqCount, final String petId) {
		BlogHttpManager httpManager = new BlogHttpManager();
		httpManager.getPetFeedList(BlogActionMsg.BlogActionType.GET_PET_FEED_LIST, userId, reqType,
				timestamp, reqCount, petId, new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> ret = new Ret<Object>();
						ret.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							ret.setObj(response.getObj());
							BlogListRespBean listRespBean = (BlogListRespBean) response.getObj();
							ResultBean result = listRespBean.getResult();
							// A missing result block counts as failure even though Ret already
							// holds the body.
							if (result == null) {
								sendMessage(BlogMessageType.GET_PET_BLOG_LIST_ERROR, ret);
								return;
							}
							int code = result.getRetCode();
							if (code == 0) {
								List<BlogBean> reqInfos = listRespBean.getInfos();
								// 同步到数据库
								mFeedInfoDbHelper.insertFeedList(reqInfos, false);
								sendMessage(BlogMessageType.GET_PET_BLOG_LIST_SUCCESS, ret);
							} else {
								sendMessage(BlogMessageType.GET_PET_BLOG_LIST_ERROR, ret);
							}
						} else {
							sendMessage(BlogMessageType.GET_PET_BLOG_LIST_ERROR, ret);
						}
					}

					@Override
					public void onProgress(boolean dirction) {
					}
				});
	}

	/**
	 * Reads stored feeds by pet id only; userId plays no part in the lookup.
	 */
	@Override
	public List<BlogBean> getPetFeedListFromDb(String userId, String petId) {
		return FeedInfoDbHelper.getInstance().getPetFeeds(petId);
	}
}
