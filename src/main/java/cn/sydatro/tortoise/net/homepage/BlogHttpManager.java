/*
 * Builds and sends feed requests: publish, list, per-pet list, detail, comment and like. Each
 * public method fills a HashMap with the request fields and passes it to send under the caller's
 * action code. The overridden hooks then switch on that same code. getUrl picks an address from
 * BaseNetConfig, formatting ids into the path where needed. getRequestMethod picks POST or GET,
 * getBody serialises the map for the POST actions, and handleData turns the response text into a
 * bean through JsonUtil. The action code passed to a public method must match the kind of map that
 * method builds, because the hooks read keys such as userId and feedId back out of it.
 */
package cn.sydatro.tortoise.net.homepage;

import android.text.TextUtils;

import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.frameworkbase.net.http.HttpManager;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Request;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.logic.homepage.BlogActionMsg.BlogActionType;
import cn.sydatro.tortoise.net.BaseNetConfig;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：
 *  微博发布访问服务的Manager
 */
public class BlogHttpManager extends HttpManager {
    private static final String TAG = "BlogHttpManager";

    private static final String KEY_USERID = "userId"; //用户ID, openId
    private static final String KEY_PET_ID = "petId"; //宠ID, 用户defaule petId
    private static final String KEY_C_ID = "cid"; //微博内容ID
    private static final String KEY_TAG_ID = "tagId"; //微博频道ID, 1
    private static final String KEY_SOURCE_ID = "sourceId"; //本科页面获取的封面URL
    private static final String KEY_TITLE = "title"; //标题
    private static final String KEY_TEXT = "text"; //微博正文
    private static final String KEY_FEEDID = "feedId"; //用于标识微博条目的ID
    private static final String KEY_OPR_TYPE = "oprType"; //操作，0 - 取消， 1 - 赞
    private static final String KEY_DEVICE = "device"; //设备信息
    private static final String KEY_GEO = "geo"; //地理位置发布微博时上传的GPS经纬度（微博维度与经度）
    private static final String KEY_REPLY_COMMENT_ID = "replyCommentId"; //回复指定评论（若不指定则为标题+正文）
    
    /**
     * Sent as cid by both list methods, so list requests from this manager carry "1" while
     * MarketHttpManager sends "2".
     */
    private static final String VALUE_BLOG = "1"; //微博
    private static final String REQUEST_COUNT = "count";
    private static final String TIMESTAMP = "timestamp";
    private String mDefaultBlogTitle = "TortoiseBlog";
    
    /**
     * @see HttpManager#getUrl(int, Map)
     */
    @Override
    protected String getUrl(int action, Map<String, Object> sendData) {
        // Unknown actions get an empty string rather than null.
        String url = "";
        switch (action) {
        case BlogActionType.BLOG_ACTION_PUBLISH: // 发布微博
            url = BaseNetConfig.PUBLISH_BLOG_URL;
            break;
        // The plain list and the per-pet list share one address; they differ only in the petId
        // field added to the POST body.
        case BlogActionType.GET_BOLG_LIST: // 微博列表
        case BlogActionType.GET_PET_FEED_LIST: // 更多微博列表
            url = BaseNetConfig.BLOG_LIST_URL;
            break;
        case BlogActionType.GET_BOLG_DETAIL: // 微博详情
            // Fills the two %s slots in order, userId then feedId; for "u1" and "f9" the path ends
            // "feed/detail/u1/f9". A missing key is formatted as the text "null".
            url = String.format(BaseNetConfig.BLOG_DETAIL_URL, 
    				sendData.get(KEY_USERID), sendData.get(KEY_FEEDID));
            break;
        case BlogActionType.BLOG_ACTION_COMMENT_PUBLISH: // 评论
            url = String.format(BaseNetConfig.BLOG_COMMENT_PUBLISH_URL, 
            		sendData.get(KEY_USERID), sendData.get(KEY_FEEDID));
            break;
        case BlogActionType.BLOG_ACTION_LIKE: // 点赞
            // oprType is stored as an int and formatted with %s, so userId "u1", feedId "f9" and
            // oprType 1 give a path ending "feed/u1/like/f9/1".
            url = String.format(BaseNetConfig.BLOG_COMMENT_LIKE_URL, 
            		sendData.get(KEY_USERID), sendData.get(KEY_FEEDID), sendData.get(KEY_OPR_TYPE));
            break;
        default:
            break;
        }
        return url;
    }

    /**
     * @see HttpManager#getBody(int,Map)
     */
    @Override
    protected String getBody(int action, Map<String, Object> sendData) {
        // Only the POST actions get a body built by the inherited getRequestParam from the whole
        // map. Detail and like are GETs whose data is already in the path, so they fall to the
        // default branch and get null.
        String body = null;
        if (sendData == null) {
            Logger.i(TAG, "[getBody()] input parameter(sendData) is null");
        } else {
            switch (action) {
                case BlogActionType.BLOG_ACTION_PUBLISH:
                    body = getRequestParam(sendData);
                    break;
                case BlogActionType.GET_BOLG_LIST:
                case BlogActionType.GET_PET_FEED_LIST:
                    body = getRequestParam(sendData);
                    break;
                case BlogActionType.BLOG_ACTION_COMMENT_PUBLISH:
                    body = getRequestParam(sendData);
                    break;
                default:
                    Logger.e(TAG, "[getBody()] request's action is invalid!");
                    break;
            }
        }
        
        return body;
    }
    
    /**
     * @see HttpManager#handleData(int,Map,Response)
     */
    @Override
    protected Object handleData(int action, Map<String, Object> sendData, Response reponse) {
        // Reads the response as text and picks the JsonUtil parser that matches the action; the
        // two list actions share one parser, and an unknown action yields null.
        Object result = null;
        switch (action) {
        case BlogActionType.BLOG_ACTION_PUBLISH:
        	result = JsonUtil.getBlogPublishRespBean(reponse.getData());
            break;
        case BlogActionType.GET_BOLG_LIST:
        case BlogActionType.GET_PET_FEED_LIST:
            result = JsonUtil.getBlogListRespBean(reponse.getData());
            break;
        case BlogActionType.GET_BOLG_DETAIL:
        	result = JsonUtil.getBlogDetailRespBean(reponse.getData());
        	break;
        case BlogActionType.BLOG_ACTION_COMMENT_PUBLISH:
        	result = JsonUtil.getBlogCommentRespBean(reponse.getData());
        	break;
        case BlogActionType.BLOG_ACTION_LIKE:
        	result = JsonUtil.getLikeUnlikeRespBean(reponse.getData());
        	break;
        default:
            break;
        }
        return result;
    }

    @Override
    protected Request.RequestMethod getRequestMethod(int action) {
        // POST is the default, and only detail and like switch to GET, matching the actions for
        // which getBody builds no body.
        Request.RequestMethod requestMethod = Request.RequestMethod.POST;
        if (action == BlogActionType.GET_BOLG_DETAIL || action == BlogActionType.BLOG_ACTION_LIKE) {
            requestMethod = Request.RequestMethod.GET;
        }
        return requestMethod;
    }

    /**
     * 发布一条微博
     * @param action 动作 Code
     * @param useid
     * @param blogBean 微博类
     * @param requestListener 回调通知
     */
	public void publishSnsFeed(int action, String useid, BlogBean blogBean,
			IHttpListener requestListener) {
        // blogBean must be non-null; every field is put even when its value is null, unlike
        // publishComment, which skips empty values.
        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put(KEY_USERID, useid);
        sendData.put(KEY_PET_ID, blogBean.getPetId());
        sendData.put(KEY_C_ID, blogBean.getCid());
        sendData.put(KEY_DEVICE, blogBean.getDevice());
        sendData.put(KEY_GEO, blogBean.getGeo());
        sendData.put(KEY_SOURCE_ID, blogBean.getSourceId());
        sendData.put(KEY_TAG_ID, blogBean.getTagId());
        sendData.put(KEY_TEXT, blogBean.getText());
        sendData.put(KEY_TITLE, blogBean.getTitle());

        super.send(action, sendData, requestListener);
	}
	
	/**
	 * 获取微博列表
	 * @param action 动作 Code
	 * @param userId
	 * @param oprType 请求类型，表明请求为刷新、下拉加载更多还是上拉更新等操作
	 * @param timestamp
	 * @param count
	 * @param requestListener 回调通知
	 */
	public void getBlogList(int action, String userId, String oprType, long timestamp,
			int count, IHttpListener requestListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		// userId is left out of the body when null, so the request carries no user field at all.
		if (userId != null) {
			sendData.put(KEY_USERID, userId);
		}
		sendData.put(KEY_OPR_TYPE, oprType);
		// A non-zero timestamp is sent as a Long, but 0 is replaced by a fixed 13-digit string, so
		// the map value's type depends on the input.
		if (timestamp != 0) {
			sendData.put(TIMESTAMP, timestamp);
		} else {
			//TODO:13位新加的timestamp
			sendData.put(TIMESTAMP, "9999999999999");
		}
		sendData.put(REQUEST_COUNT, count);
		sendData.put(KEY_C_ID, VALUE_BLOG);

		super.send(action, sendData, requestListener);
	}

	/**
	 * 获取宠评列表
	 * @param action 动作 Code
	 * @param userId
	 * @param oprType 请求类型，表明请求为刷新、下拉加载更多还是上拉更新等操作
	 * @param timestamp
	 * @param count
	 * @param petId
	 * @param requestListener 回调通知
	 */
	public void getPetFeedList(int action, String userId, String oprType, long timestamp,
								int count, String petId, IHttpListener requestListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		if (userId != null) {
			sendData.put(KEY_USERID, userId);
		}
		sendData.put(KEY_OPR_TYPE, oprType);
		// petId is put even when null, unlike userId just above.
		sendData.put(KEY_PET_ID, petId);
		if (timestamp != 0) {
			sendData.put(TIMESTAMP, timestamp);
		} else {
			//TODO:13位新加的timestamp
			sendData.put(TIMESTAMP, "9999999999999");
		}
		sendData.put(REQUEST_COUNT, count);
		sendData.put(KEY_C_ID, VALUE_BLOG);

		super.send(action, sendData, requestListener);
	}
	
	/**
	 * 获取微博详情
	 * @param action
	 * @param userId
	 * @param feedId
	 * @param requestListener 回调通知
	 */
	public void getBlogDetail(int action, String userId, String feedId, IHttpListener requestListener) {
		// Both entries are read back only by getUrl to build the detail path; no body is sent for
		// this GET.
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put(KEY_USERID, userId);
		sendData.put(KEY_FEEDID, feedId);
		
		super.send(action, sendData, requestListener);
	}
	
	/**
	 * 发布评论
	 * @param commentBean
	 * @param requestListener 回调通知
	 */
	public void publishComment(int action, CommentBean commentBean, 
			IHttpListener requestListener) {
		HashMap<String, Object> sendData = new HashMap<String, Object>();
		sendData.put(KEY_USERID, commentBean.getUserId());
		sendData.put(KEY_FEEDID, commentBean.getFeedId());
		
		String geo = commentBean.getGeo();
		// TextUtils.isEmpty treats both null and "" as empty, so such fields are left out of the
		// body instead of being sent blank.
		if (!TextUtils.isEmpty(geo)) {
			sendData.put(KEY_GEO, geo);
		}
		
		String replyCommentId = commentBean.getReplyCommentId();
		if (!TextUtils.isEmpty(replyCommentId)) {
			sendData.put(KEY_REPLY_COMMENT_ID, replyCommentId);
		}
		
		String sourceId = commentBean.getSourceId();
		if (!TextUtils.isEmpty(sourceId)) {
			sendData.put(KEY_SOURCE_ID, sourceId);
		}
		
		String text = commentBean.getText();
		if (!TextUtils.isEmpty(text)) {
			sendData.put(KEY_TEXT, text);
		}
		
		String title = commentBean.getTitle();
		if (!TextUtils.isEmpty(title)) {
			sendData.put(KEY_TITLE, title);
		}
		
		String device = commentBean.getDevice();
		if (!TextUtils.isEmpty(device)) {
			sendData.put(KEY_DEVICE, device);
		}
		
		super.send(action, sendData, requestListener);
	}


    /**
     * @param useId
     * @param feedId
     * @param oprType 0取消点赞，1为点赞
     * @param requestListener 回调通知
     */
    public void like(int action, String useId, String feedId, int oprType, IHttpListener requestListener) {
        HashMap<String, Object> sendData = new HashMap<String, Object>();
        sendData.put(KEY_USERID, useId);
        sendData.put(KEY_FEEDID, feedId);
        // Like and unlike use the same call; only oprType in the path differs, 0 to cancel and 1
        // to like.
        sendData.put(KEY_OPR_TYPE, oprType);
        
        super.send(action, sendData, requestListener);
    }
}
