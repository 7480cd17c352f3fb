/*
 * Builds and sends the feed requests: publishing a topic, paging the topic list, fetching one
 * topic's detail, posting a comment, and liking or unliking. Each public method packs its
 * arguments into a fresh HashMap and passes it to the inherited send together with the caller's
 * action code from DiscussActionType. The overridden hooks switch on that same code to pick the
 * URL, whether a body is built, the HTTP method, and which JsonUtil parser turns the response data
 * into a result object. getUrl reads userId, feedId and oprType back out of the map to build path
 * segments, so the keys written by the public methods and read there must stay the same.
 */
package cn.sydatro.tortoise.net.homepage;

import android.text.TextUtils;

import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.TopicBean;
import cn.sydatro.tortoise.frameworkbase.net.http.HttpManager;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Request;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.logic.homepage.DiscussActionMsg.DiscussActionType;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class TopicHttpManager extends HttpManager{
    private static final String TAG = "TopicHttpManager";

    // request key constant
    private static final String KEY_USERID = "userId";
    private static final String KEY_OPR_TYPE = "oprType";
    private static final String TIMESTAMP = "timestamp";
    private static final String REQUEST_COUNT = "count";
    private static final String KEY_C_ID = "cid";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_GEO = "geo";
    private static final String KEY_SOURCE_ID = "sourceId";
    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TITLE = "title";
    private static final String KEY_REPLY_COMMENT_ID = "replyCommentId";
    private static final String KEY_FEEDID = "feedId";

    /**
     * Sent as cid on every getTopicList call, so the list is always requested for this one
     * category; publishTopic takes cid from the bean instead.
     */
    private static final String VALUE_TOPIC = "3"; //value of cid parameter for the topic list

    /**
     * Every bean field is put into the map even when it is null or empty, unlike publishComment,
     * which leaves out empty optional fields; getBody turns the map into the POST body.
     */
    public void publishTopic(int action, String useid, TopicBean topicBean,
            IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        mSendData.put(KEY_USERID, useid);
        mSendData.put(KEY_C_ID, topicBean.getCid());
        mSendData.put(KEY_DEVICE, topicBean.getDevice()); 
        mSendData.put(KEY_GEO, topicBean.getGeo());
        mSendData.put(KEY_SOURCE_ID, topicBean.getSourceId()); 
        mSendData.put(KEY_TAG_ID, topicBean.getTagId());
        mSendData.put(KEY_TEXT, topicBean.getText()); 
        mSendData.put(KEY_TITLE, topicBean.getTitle());
        super.send(action, mSendData, iListener);
    }

    /**
     * userId is optional and left out of the map when null; oprType, count and the fixed cid are
     * always sent.
     */
    public void getTopicList(int action, String userId, String oprType, long timestamp, int count,
                    IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        if(userId != null){
            mSendData.put(KEY_USERID, userId);
        }
        mSendData.put(KEY_OPR_TYPE, oprType);
        // A timestamp of 0 means no timestamp was given; the fixed string "9999999999999" is sent
        // in its place, so this key holds a String in that case and a boxed Long otherwise.
        if(0 != timestamp){
            mSendData.put(TIMESTAMP, timestamp);
        }else{
            mSendData.put(TIMESTAMP, "9999999999999");
        }
        mSendData.put(REQUEST_COUNT, count);
        mSendData.put(KEY_C_ID, VALUE_TOPIC);
        super.send(action, mSendData, iListener);
    }

    /**
     * Both values are used only as URL path segments (see getUrl); this action goes out as GET and
     * getBody builds no body for it.
     */
    public void getTopicDetail(int action, String userId, String topicId, IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        mSendData.put(KEY_USERID, userId);
        mSendData.put(KEY_FEEDID, topicId);
        super.send(action, mSendData, iListener);
    }

    public void publishComment(int action, CommentBean commentBean, IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();

        // userId and feedId are always put, even when null, because getUrl formats both into the
        // comment URL path.
        mSendData.put(KEY_USERID, commentBean.getUserId());
        mSendData.put(KEY_FEEDID, commentBean.getFeedId());
        String geo = commentBean.getGeo();
        // TextUtils.isEmpty is true for both null and "", so each optional field below is sent
        // only when it has text.
        if(!TextUtils.isEmpty(geo)){
            mSendData.put(KEY_GEO, geo);
        }
        String replyCommentId = commentBean.getReplyCommentId();
        if(!TextUtils.isEmpty(replyCommentId)){
            mSendData.put(KEY_REPLY_COMMENT_ID, replyCommentId);
        }
        String sourceId = commentBean.getSourceId();
        if(!TextUtils.isEmpty(sourceId)){
            mSendData.put(KEY_SOURCE_ID, sourceId);
        }
        String text = commentBean.getText();
        if(!TextUtils.isEmpty(text)){
            mSendData.put(KEY_TEXT, text);
        }
        String title = commentBean.getTitle();
        if(!TextUtils.isEmpty(title)){
            mSendData.put(KEY_TITLE, title);
        }
        String device = commentBean.getDevice();
        if(!TextUtils.isEmpty(device)){
            mSendData.put(KEY_DEVICE, device);
        }
        super.send(action, mSendData, iListener);
    }

    /**
     * oprType is put as an int and read back by getUrl as the last path segment; this action is a
     * GET with no body.
     */
    public void like(int action, String useId, String feedId, int oprType, IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();

        mSendData.put(KEY_USERID, useId);
        mSendData.put(KEY_FEEDID, feedId);
        mSendData.put(KEY_OPR_TYPE, oprType);
        super.send(action, mSendData, iListener);
    }

    /**
     * Maps the action to a full URL and fills path segments from sendData with String.format,
     * which writes "null" for a missing key. An action with no case returns "".
     */
    @Override
    protected String getUrl(int action, Map<String, Object> sendData){
        String url = "";
        switch(action){
            case DiscussActionType.TOPIC_ACTION_PUBLISH: // publish topic
                url = "http://www.snsserver.example:8080" + "/sns/v1/feed/add";
                break;
            case DiscussActionType.GET_TOPIC_LIST: // topic list
                url = "http://www.snsserver.example:8080" + "/sns/v1/feed/list";
                break;
            case DiscussActionType.GET_TOPIC_DETAIL: // topic detail
                // With userId "u1" and feedId "f9" this gives .../sns/v1/feed/detail/u1/f9.
                url = "http://www.snsserver.example:8080" + "/sns/v1/feed/detail/%s/%s"; //userId/feedId
                url = String.format(url, sendData.get(KEY_USERID), sendData.get(KEY_FEEDID));
                break;
            case DiscussActionType.TOPIC_ACTION_COMMENT_PUBLISH: // publish comment
                url = "http://www.snsserver.example:8080" + "/sns/v1/feed/%s/comment/%s"; //userId/feedId
                url = String.format(url, sendData.get(KEY_USERID), sendData.get(KEY_FEEDID));
                break;
            case DiscussActionType.TOPIC_ACTION_LIKE: // like / unlike
                // With userId "u1", feedId "f9" and oprType 1 this gives
                // .../sns/v1/feed/u1/like/f9/1.
                url = "http://www.snsserver.example:8080" + "/sns/v1/feed/%s/like/%s/%s"; //userId/feedId/oprType
                url = String.format(url, sendData.get(KEY_USERID), sendData.get(KEY_FEEDID), sendData.get(KEY_OPR_TYPE));
                break;
         }
        return url;
    }

    /**
     * Only the three POST actions get a body, built from the whole map by the inherited
     * getRequestParam; a null map returns null before the switch.
     */
    @Override
    protected String getBody(int action, Map<String, Object> sendData){
        String body = null;
        if(null == sendData){
            Logger.i(TAG, "[getBody()] input parameter(sendData) is null");
            return body;
        }
        switch(action){
            case DiscussActionType.TOPIC_ACTION_PUBLISH:
                body = getRequestParam(sendData);
                break;
            case DiscussActionType.GET_TOPIC_LIST:
                body = getRequestParam(sendData);
                break;
            case DiscussActionType.TOPIC_ACTION_COMMENT_PUBLISH:
                body = getRequestParam(sendData);
                break;
            // Detail and like carry their parameters in the URL and go out as GET, so they fall
            // into the default branch and return a null body.
            case DiscussActionType.GET_TOPIC_DETAIL:
            case DiscussActionType.TOPIC_ACTION_LIKE:
            default:
                Logger.e(TAG, "[getBody()] request's action is invalid!");
                break;
         }
        return body;
    }

    /**
     * Chooses the JsonUtil parser for the raw response data by action; an action with no case
     * returns null.
     */
    @Override
    protected Object handleData(int action, Map<String, Object> sendData,
            Response response){
         Object objResp = null;
         switch(action){
         case DiscussActionType.TOPIC_ACTION_PUBLISH:
             objResp = JsonUtil.getBlogPublishRespBean(response.getData());
             break;
         case DiscussActionType.GET_TOPIC_LIST:
             objResp = JsonUtil.getTopicListRespBean(response.getData());
             break;
         case DiscussActionType.GET_TOPIC_DETAIL:
             objResp = JsonUtil.getBlogDetailRespBean(response.getData());
             break;
         case DiscussActionType.TOPIC_ACTION_COMMENT_PUBLISH:
             objResp = JsonUtil.getBlogCommentRespBean(response.getData());
             break;
         case DiscussActionType.TOPIC_ACTION_LIKE:
             objResp = JsonUtil.getLikeUnlikeRespBean(response.getData());
             break;
         }

         return objResp;
    }

    /**
     * Starts from POST and switches only detail and like to GET, so any action not listed here is
     * sent as POST.
     */
    @Override
    protected Request.RequestMethod getRequestMethod(int action){
        Request.RequestMethod method = Request.RequestMethod.POST;
        switch(action){
        case DiscussActionType.GET_TOPIC_DETAIL:
        case DiscussActionType.TOPIC_ACTION_LIKE:
            method = Request.RequestMethod.GET;
            break;
        case DiscussActionType.TOPIC_ACTION_PUBLISH:
        case DiscussActionType.GET_TOPIC_LIST:
        case DiscussActionType.TOPIC_ACTION_COMMENT_PUBLISH:
        default:
            break;
        }
        return method;
    }
}
