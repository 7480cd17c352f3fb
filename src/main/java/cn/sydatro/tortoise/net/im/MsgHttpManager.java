/*
 * Sends a direct message and fetches message lists, either with one friend or across all
 * conversations. Each public method fills a fresh map and calls the inherited send with one of
 * three private action codes. The overridden hooks then use that code to choose the URL, build the
 * body and pick the JsonUtil parser. Every request is a POST.
 */
package cn.sydatro.tortoise.net.im;

import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.frameworkbase.net.http.HttpManager;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Request;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.utils.JsonUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * access the msg net interface
 * @ClassName MsgHttpManager 
 */
public class MsgHttpManager extends HttpManager{

    private static final String TAG = "MsgHttpManager";

    // request key constant
    private static final String KEY_USERID = "userId";
    private static final String KEY_FRIENDUSERID = "friendUserId";
    private static final String TIMESTAMP = "timestamp";
    private static final String REQUEST_COUNT = "count";

    private static final String KEY_MSGID = "msgId";

    private static final String KEY_TEXT = "text";
    private static final String KEY_TITLE = "title";
    private static final String KEY_C_ID = "cid";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_GEO = "geo";

    /**
     * Private action codes passed to send; the overrides below switch on these same values.
     */
    private static final int SEND_MESSAGE_ACTION = 1;
    private static final int GET_MESSAGE_LIST_ACTION = 2;
    private static final int GET_ALL_MESSAGE_ACTION = 3;


    /**
     * All fields go into the map unconditionally, so null bean values are stored as null entries.
     */
    public void sendMessage(String useid, MessageBean message, IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        mSendData.put(KEY_USERID, useid);
        mSendData.put(KEY_FRIENDUSERID, message.getFriendUserId());
        mSendData.put(KEY_DEVICE, message.getDevice());
        mSendData.put(KEY_TEXT, message.getText());
        mSendData.put(KEY_TITLE, message.getTitle());
        super.send(SEND_MESSAGE_ACTION, mSendData, iListener);
    }

    /**
     * Takes a boxed Long so that null can mean "no timestamp".
     */
    public void getMessageList(String userid, String friendUserid, Long timeStamp, int count, IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        mSendData.put(KEY_USERID,userid);
        mSendData.put(KEY_FRIENDUSERID, friendUserid);
        // When timeStamp is null the fixed string "9999999999999" is sent instead, so the value's
        // type is either Long or String.
        if(timeStamp != null){
            mSendData.put(TIMESTAMP, timeStamp);
        }else{
            mSendData.put(TIMESTAMP, "9999999999999");
        }
        mSendData.put(REQUEST_COUNT, count);
        super.send(GET_MESSAGE_LIST_ACTION, mSendData, iListener);
    }

    /**
     * Unlike getMessageList, no friendUserId is put and the timestamp entry is always the fixed
     * string; both list calls share one URL and one parser.
     */
    public void getAllMessage(String userid, Long timeStamp, int count, IHttpListener iListener){
        HashMap<String, Object> mSendData = new HashMap<String, Object>();
        mSendData.put(KEY_USERID, userid);
        mSendData.put(TIMESTAMP, "9999999999999");
        mSendData.put(REQUEST_COUNT, count);
        super.send(GET_ALL_MESSAGE_ACTION, mSendData, iListener);
    }

    /**
     * Both list actions share the /message/list endpoint and differ only in their parameters; an
     * unknown action returns "".
     */
    @Override
    protected String getUrl(int action, Map<String, Object> sendData){
        String url = "";
        if(SEND_MESSAGE_ACTION == action){
            url = "http://www.snsserver.example:8080" + "/sns/v1/message/send";	
        }else if(GET_MESSAGE_LIST_ACTION == action || GET_ALL_MESSAGE_ACTION == action){
            url = "http://www.snsserver.example:8080" + "/sns/v1/message/list";
        }
        return url;
    }

    @Override
    protected String getBody(int action, Map<String, Object> sendData){
        String body = null;
        if(null == sendData){
            Logger.i(TAG, "[getBody()] input parameter(sendData) is null");
            return body;
        }
        // All three actions build their body the same way, from the whole map through the
        // inherited getRequestParam.
        switch(action){
            case SEND_MESSAGE_ACTION:
                body = getRequestParam(sendData);
                break;
            case GET_MESSAGE_LIST_ACTION:
            case GET_ALL_MESSAGE_ACTION:
                body = getRequestParam(sendData);
                break;
            default:
                Logger.e(TAG, "[getBody()] request's action is invalid!");
                break;
        }
        return body;
    }

    /**
     * Both list actions are parsed by getMessageListRspBean; an unknown action returns null.
     */
    @Override
    protected Object handleData(int action, Map<String, Object> sendData,
            Response response){
        Object objResp = null;
        switch(action){
        case SEND_MESSAGE_ACTION:
            objResp = JsonUtil.getSendMessageRspBean(response.getData());
            break;
        case GET_MESSAGE_LIST_ACTION:
        case GET_ALL_MESSAGE_ACTION:
            objResp = JsonUtil.getMessageListRspBean(response.getData());
            break;
        }
        return objResp;
    }

    /**
     * Always POST, so every action here carries its parameters in the body built by getBody.
     */
    @Override
    protected Request.RequestMethod getRequestMethod(int action){
        return Request.RequestMethod.POST;
    }
}
