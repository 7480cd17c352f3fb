/*
 * Handles discussion topics: creating posts, uploading images, fetching topic lists and details,
 * adding comments and liking posts. Each network method starts a TopicHttpManager or xUtils
 * HttpUtils request and returns at once, and its callback later posts a DiscussMessageType message
 * through BaseLogic's sendMessage; most callbacks wrap the result code and payload in a Ret.
 * Replies from list, detail, comment and like requests also update the shared TopicInfoDbHelper
 * and CommentDbHelper instances. The getTopicListFromDb methods read that cache without waiting.
 * Image uploads go to a fixed file-server URL, either one request per image or one multipart
 * request for the whole list.
 */
package cn.sydatro.tortoise.logic.homepage;

import android.content.Context;
import android.net.Uri;

import cn.sydatro.tortoise.common.FusionMessageType.DiscussMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.CommentDbHelper;
import cn.sydatro.tortoise.common.db.TopicInfoDbHelper;
import cn.sydatro.tortoise.common.model.BlogCommentRespBean;
import cn.sydatro.tortoise.common.model.BlogDetailBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.FileDesc;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.common.model.TopicListRespBean;
import cn.sydatro.tortoise.common.model.UploadResponseBean;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRsp;
import cn.sydatro.tortoise.common.model.likeOrUnlikeRspBean;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.logic.homepage.DiscussActionMsg.DiscussActionType;
import cn.sydatro.tortoise.net.homepage.TopicHttpManager;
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

public class DiscussLogic extends BaseLogic implements IDiscussLogic {
	/**
	 * Used only to reach the application context when image Uris are resolved to file paths.
	 */
	private Context mContext;
	/**
	 * Shared topic cache from getInstance: written by getTopicList, publishComment and like, and
	 * read by both getTopicListFromDb methods.
	 */
	private TopicInfoDbHelper mTopicInfoDbHelper;
	/**
	 * Comment cache, filled only from getTopicDetail replies.
	 */
	private CommentDbHelper mCommentDbHelper;

	protected static final String TAG = "DiscussLogic";

	/**
	 * Looks up both database helpers once, so every later callback writes to the same instances.
	 */
	public DiscussLogic(Context context) {
		mContext = context;
		mTopicInfoDbHelper = TopicInfoDbHelper.getInstance();
		mCommentDbHelper = CommentDbHelper.getInstance();
	}

	/**
	 * Sends the topic through TopicHttpManager and gives the outcome only through a posted
	 * message, never a return value.
	 */
	@Override
	public void publishTopic(String userid, TopicBean topicBean) {
		String content = topicBean.getText();
		if ((!StringUtil.isNullOrEmpty(content)) && content.contains("\n")) {
			content = content.replace("\n", " ");
		}
		TopicHttpManager manager = new TopicHttpManager();
		manager.publishTopic(DiscussActionType.TOPIC_ACTION_PUBLISH, userid,
				topicBean, new IHttpListener() {

					@Override
					public void onResult(int action, Response response) {
						Ret<Object> result = new Ret<Object>();
						result.setRet(response.getResultCode());
						// A Succeed response posts PUBLISH_MESSAGE_SUCCESS with the reply object,
						// and any other posts PUBLISH_MESSAGE_ERROR; both carry the result code in
						// the Ret.
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							result.setObj(response.getObj());
							sendMessage(DiscussMessageType.PUBLISH_MESSAGE_SUCCESS, result);
							return;
						}

						sendMessage(DiscussMessageType.PUBLISH_MESSAGE_ERROR, result);
						return;
					}

					@Override
					public void onProgress(boolean progress) {
					}
				});
	}

	/**
	 * A list of three non-null Uris starts three separate POSTs and so yields three
	 * UPLOAD_FILE_SUCCESS or UPLOAD_FILE_ERROR messages, in whatever order the replies arrive;
	 * null entries are skipped and give no message.
	 */
	@Override
	public void uploadImage(final List<Uri> photoList) {
		// each image is uploaded in its own request
		for (Uri uri : photoList) {

			if (uri != null) {
				RequestParams params = new RequestParams();
				String imagePath = DbUtil.getImagePathByUri(
						mContext.getApplicationContext(), uri);
				File file = new File(imagePath);
				// A single field named "file" per request, whereas uploadImages numbers its
				// fields.
				params.addBodyParameter("file", file);
				HttpUtils http = new HttpUtils();
				String url = "http://files.example:8080/italk-ofs/uploadfile?type=1";
				Logger.d(TAG, "URL = " + url);
				http.send(HttpRequest.HttpMethod.POST,
						url, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								if (isUploading) {
									Logger.d(TAG, "upload: " + current + "/"
											+ total + ",uri =" + uri);
								} else {
									Logger.d(TAG, "reply: " + current + "/"
											+ total);
								}
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Ret<Object> result = new Ret<Object>();
								UploadResponseBean bean = JsonUtil
										.getUploadResponseBean(responseInfo.result);
								FileDesc fileDesc = bean.getRetDesc();
								fileDesc.setUri(uri);
								// The message is posted as a success even when the server's
								// retCode reports a failure, so receivers must check the code in
								// the Ret.
								result.setRet(bean.getRetCode());
								result.setObj(fileDesc);
								sendMessage(
										DiscussMessageType.UPLOAD_FILE_SUCCESS,
										result);
								Logger.d(TAG, "onSuccess responseInfo.result ="
										+ responseInfo.result);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Ret<Object> result = new Ret<Object>();
								// The failure descriptor is built locally, marked unsuccessful and
								// given the Uri, so the receiver can tell which image failed.
								FileDesc fileDesc = new FileDesc();
								fileDesc.setUri(uri);
								fileDesc.setSuccess(false);
								result.setObj(fileDesc);
								sendMessage(
										DiscussMessageType.UPLOAD_FILE_ERROR,
										result);
								Logger.d(TAG, "onFailure msg:" + msg
										+ ",error:" + error.toString());
							}
						});
			}
		}
	}

	/**
	 * Puts every non-null image into one multipart POST, naming each field by its list index: for
	 * [a, null, b] the fields are file0 and file2, leaving a gap; it is not part of IDiscussLogic.
	 */
	public void uploadImages(final List<Uri> photoList) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < photoList.size(); i++) {
			Uri uri = photoList.get(i);
			if (uri != null) {
				String imagePath = DbUtil.getImagePathByUri(
						mContext.getApplicationContext(), uri);
				File file = new File(imagePath);
				params.addBodyParameter("file" + i, file);
			}
		}
		HttpUtils http = new HttpUtils();
		String url = "http://files.example:8080/italk-ofs/uploadfile?type=1";
		Logger.d(TAG, "URL = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							Logger.d(TAG, "upload: " + current + "/" + total);
						} else {
							Logger.d(TAG, "reply: " + current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Ret<Object> result = new Ret<Object>();
						UploadResponseBean bean = JsonUtil
								.getUploadResponseBean(responseInfo.result);
						FileDesc fileDesc = bean.getRetDesc();
						result.setRet(bean.getRetCode());
						result.setObj(fileDesc);
						// Like uploadImage, this posts the Ret; one reply covers all the images,
						// so the descriptor has no Uri set.
						sendMessage(DiscussMessageType.UPLOAD_FILE_SUCCESS,
								result);
						Logger.d(TAG, "onSuccess responseInfo.result ="
								+ responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Unlike uploadImage, a failure here posts an empty message with no
						// FileDesc or Uri.
						sendEmptyMessage(DiscussMessageType.UPLOAD_FILE_ERROR);
						Logger.d(TAG, "onFailure msg:" + msg + ",error:"
								+ error.toString());
					}
				});

	}

	/**
	 * isHeadRefresh is passed unchanged to insertTopicList; oprType, timestamp and pageSize go
	 * only to the HTTP request.
	 */
	@Override
	public void getTopicList(String userId, final String oprType,
			long timestamp, int pageSize, final boolean isHeadRefresh) {

		TopicHttpManager topicHttpManager = new TopicHttpManager();
		topicHttpManager.getTopicList(DiscussActionType.GET_TOPIC_LIST, userId,
				oprType, timestamp, pageSize, new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> result = new Ret<Object>();
						result.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							result.setObj(response.getObj());
							TopicListRespBean respBean = (TopicListRespBean) response
									.getObj();
							ResultBean resultBean = respBean.getResult();
							// A missing ResultBean counts as -1, so the page is cached only when
							// the server reported 0 and a user id was given;
							// GET_TOPIC_LIST_SUCCESS is still posted either way, with the whole
							// TopicListRespBean as payload.
							int retCode = resultBean == null ? -1 : resultBean.getRetCode();
							if (retCode == 0 && userId != null) {
								List<TopicBean> itemsNew = respBean.getInfos();
								mTopicInfoDbHelper.insertTopicList(itemsNew,
										isHeadRefresh);
							}

							sendMessage(DiscussMessageType.GET_TOPIC_LIST_SUCCESS,
									result);
							return;
						}

						sendMessage(DiscussMessageType.GET_TOPIC_LIST_ERROR, result);
						return;

					}

					@Override
					public void onProgress(boolean progress) {
					}
				});
	}

	@Override
	public void getTopicDetail(String userId, String feedId) {
		TopicHttpManager topicHttpManager = new TopicHttpManager();
		topicHttpManager.getTopicDetail(DiscussActionType.GET_TOPIC_DETAIL,
				userId, feedId, new IHttpListener() {

					@Override
					public void onResult(int action, Response response) {
						Ret<Object> result = new Ret<Object>();
						result.setRet(response.getResultCode());
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							result.setObj(response.getObj());
							BlogDetailBean detailbean = (BlogDetailBean) response
									.getObj();
							// Comments are cached only when the detail, its comment list and the
							// user id are all non-null; the success message is posted for every
							// Succeed reply regardless.
							if (detailbean != null
									&& detailbean.getComments() != null) {
								if (userId != null) {
									List<CommentBean> items = detailbean
											.getComments();
									mCommentDbHelper.insertCommentList(items);
								}
							}

							sendMessage(DiscussMessageType.GET_TOPIC_DETAIL_SUCCESS,
									result);
							return;
						}

						sendMessage(DiscussMessageType.GET_TOPIC_DETAIL_ERROR, result);

					}

					@Override
					public void onProgress(boolean progress) {
					}
				});
	}

	@Override
	public void publishComment(final CommentBean commentBean) {

		TopicHttpManager topicHttpManager = new TopicHttpManager();
		topicHttpManager.publishComment(
				DiscussActionType.TOPIC_ACTION_COMMENT_PUBLISH, commentBean,
				new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						// The cached comment count is raised only when the server took the
						// comment (retCode 0), before the reply is forwarded.
						BlogCommentRespBean bean = (BlogCommentRespBean) response.getObj();
						if (response.getResponseCode() == Response.ResponseCode.Succeed
								&& bean != null && bean.getResult() != null && bean.getResult().getRetCode() == 0) {
							mTopicInfoDbHelper.updateCommentCountAddOne(commentBean
									.getFeedId());
						}

						// Both outcomes go through BaseLogic's three-argument sendMessage with the
						// raw Response rather than a Ret built here.
						sendMessage(response, DiscussMessageType.PUBLISH_TOPIC_COMMENT_SUCCESS,
								DiscussMessageType.PUBLISH_TOPIC_COMMENT_ERROR);

					}

					@Override
					public void onProgress(boolean progress) {
					}
				});
	}

	@Override
	public void like(final String userId, final String topicId, final int oprType) {

		TopicHttpManager topicHttpManager = new TopicHttpManager();
		topicHttpManager.like(DiscussActionType.TOPIC_ACTION_LIKE, userId,
				topicId, oprType, new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						Ret<Object> result = new Ret<Object>();
						result.setRet(response.getResultCode());
						// Success needs a Succeed transport code, a likeOrUnlikeRsp and a result
						// with retCode 0; any other path posts LIKE_PUBLISH_TOPIC_ERROR carrying
						// only the result code.
						if (response.getResponseCode() == Response.ResponseCode.Succeed) {
							likeOrUnlikeRspBean bean = (likeOrUnlikeRspBean) response
									.getObj();
							if (bean != null && (bean.getLkRsp() != null)) {
								likeOrUnlikeRsp lkBean = bean.getLkRsp();
								if (lkBean.getResult() != null
										&& lkBean.getResult().getRetCode() == 0) {
									// The payload is the server's new favor count, which is also
									// written to the cache together with this user's like state
									// for oprType.
									result.setObj(lkBean.getFavorCount());
									mTopicInfoDbHelper.updateTopicLikedOrUnLiked(
											userId, topicId, oprType, lkBean
													.getFavorCount());

									sendMessage(
											DiscussMessageType.LIKE_PUBLISH_TOPIC_SUCCESS,
											result);

									return;
								}
							}

							sendMessage(DiscussMessageType.LIKE_PUBLISH_TOPIC_ERROR,
									result);
							return;

						}

						sendMessage(DiscussMessageType.LIKE_PUBLISH_TOPIC_ERROR, result);

					}

					@Override
					public void onProgress(boolean progress) {
					}
				});

	}

	@Override
	public List<TopicBean> getTopicListFromDb(int count, int offset,
			long createTm) {
		// SQL limit clause in the form "offset , count"
		String limitString = new StringBuilder(String.valueOf(offset))
				.append(" , ").append(count).toString();
		// For offset 20 and count 10 the string is "20 , 10", so the helper gets a limit of ten
		// rows after skipping twenty, along with createTm.
		return mTopicInfoDbHelper.getTopicList(limitString,
				createTm);
	}

	@Override
	public List<TopicBean> getTopicListFromDb(String userId, int count) {
		return mTopicInfoDbHelper.getTopicList();
	}

}
