/*
 * Sends chat messages and pulls message history through MsgHttpManager, records the outcomes in
 * the MessageDbHelper singleton and reports them with IMMessageType codes through BaseLogic's
 * message posting. Sends are stored locally whatever their outcome, with a success or failure
 * status, while fetched lists are stored only when the server's retCode is 0. The two local
 * readers return what is cached, with sessions coming from SessionDbHelper.
 */
package cn.sydatro.tortoise.logic.im;

import android.content.Context;

import cn.sydatro.tortoise.common.FusionMessageType.IMMessageType;
import cn.sydatro.tortoise.common.Ret;
import cn.sydatro.tortoise.common.db.MessageDbHelper;
import cn.sydatro.tortoise.common.db.SessionDbHelper;
import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.common.model.MessageListRspBean;
import cn.sydatro.tortoise.common.model.ResultBean;
import cn.sydatro.tortoise.common.model.SendMessageRespBean;
import cn.sydatro.tortoise.common.model.SessionModel;
import cn.sydatro.tortoise.frameworkbase.logic.BaseLogic;
import cn.sydatro.tortoise.frameworkbase.net.http.IHttpListener;
import cn.sydatro.tortoise.frameworkbase.net.http.Response;
import cn.sydatro.tortoise.net.im.MsgHttpManager;

import java.util.List;

public class ChatLogic extends BaseLogic implements IChatLogic {

	private Context mContext;
	private MessageDbHelper mMessageDbHelper;
	private SessionDbHelper mSessionDbHelper;
	
      private static final String TAG= "ChatLogic" ;
	public ChatLogic(Context context) {
		mContext = context;
		mMessageDbHelper = MessageDbHelper.getInstance();
		mSessionDbHelper = SessionDbHelper.getInstance();
	}

	
	/**
	 * Overloads the inherited BaseLogic sendMessage. Inside the listener, the calls that pass a
	 * message type and a Ret resolve to the inherited method by their argument types, not back to
	 * this one.
	 */
	@Override
	public void sendMessage(final String useId, final MessageBean msgBean) {
		MsgHttpManager manager = new MsgHttpManager();
		manager.sendMessage(useId, msgBean, new IHttpListener() {

			@Override
			public void onResult(int action,Response response) {
				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					SendMessageRespBean respBean = (SendMessageRespBean)response.getObj();
					ResultBean rb = respBean.getResult();
					// With no result bean, the message is stored as failed before the failure
					// message is sent.
					if(rb == null){
						msgBean.setSuccessFlag(MessageDbHelper.MESSAGE_STATUS_FAIL);
						mMessageDbHelper.insertMessage(msgBean);
						sendMessage(IMMessageType.SEND_MESSAGE_ERROR, result);
					}else{
						// Only retCode 0 counts as sent: the message then takes the server's
						// feedId as its msgId and is stored with the success status, while any
						// other code stores it as failed.
						int retCode = rb.getRetCode();
						if(retCode == 0){
							String msgid = respBean.getFeedId();
							msgBean.setMsgId(msgid);
							msgBean.setSuccessFlag(MessageDbHelper.MESSAGE_STATUS_SUCC);
							mMessageDbHelper.insertMessage(msgBean);
							sendMessage(IMMessageType.SEND_MESSAGE_SUCCESS, result);
						}else{
							msgBean.setSuccessFlag(MessageDbHelper.MESSAGE_STATUS_FAIL);
							mMessageDbHelper.insertMessage(msgBean);
							sendMessage(IMMessageType.SEND_MESSAGE_ERROR, result);
						}
							
					}
						
				} else {
					// A transport failure also stores the message as failed, so every outcome of a
					// send leaves a stored copy with a status.
					msgBean.setSuccessFlag(MessageDbHelper.MESSAGE_STATUS_FAIL);
					mMessageDbHelper.insertMessage(msgBean);
					sendMessage(IMMessageType.SEND_MESSAGE_ERROR, result);
				}
			}

			@Override
			public void onProgress(boolean inProgress) {
			}
		});
	}


	/**
	 * Fetches one conversation's history. A missing result bean or a non-zero retCode sends the
	 * error code without touching the cache; the list is stored under userid only on retCode 0.
	 */
	@Override
	public void getMessageList(final String userid, final String FriendUserId,long timeStamp,final int count) {
		
		MsgHttpManager manager = new MsgHttpManager();
		manager.getMessageList(userid, FriendUserId,timeStamp,count ,new IHttpListener() {
			@Override
			public void onResult(int action,Response response) {

				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					// The reply object is attached before the result checks, so error messages
					// sent after a transport success still carry it.
					result.setObj(response.getObj());

					MessageListRspBean msgListRespBean = (MessageListRspBean)response.getObj();
					ResultBean rb = msgListRespBean.getResult();
					if(rb == null){
						sendMessage(IMMessageType.GET_MESSAGELIST_ERROR, result);
						return;
					}
					int retCode = rb.getRetCode();
					if(retCode == 0){
						List<MessageBean> messagelists = msgListRespBean.getMessageList();
						mMessageDbHelper.insertMsgList(messagelists, userid);
						sendMessage(IMMessageType.GET_MESSAGELIST_SUCCESS, result);
					}else{
						sendMessage(IMMessageType.GET_MESSAGELIST_ERROR, result);
					}
						
				} else {
					sendMessage(IMMessageType.GET_MESSAGELIST_ERROR, result);
				}
			}

			@Override
			public void onProgress(boolean inProgress) {
			}
		});
	}

	
	/**
	 * Follows the same flow as getMessageList without a friend filter and reports with the same
	 * GET_MESSAGELIST codes, so a receiver can't tell the two requests apart by code alone.
	 */
	@Override
	public void getAllMessage(final String userid, long timeStamp,final int count) {

		MsgHttpManager manager = new MsgHttpManager();
		manager.getAllMessage(userid, timeStamp, count, new IHttpListener() {
			@Override
			public void onResult(int action,Response response) {

				Ret<Object> result = new Ret<Object>();
				result.setRet(response.getResultCode());
				if (response.getResponseCode() == Response.ResponseCode.Succeed) {
					result.setObj(response.getObj());

					MessageListRspBean msgListRespBean = (MessageListRspBean)response.getObj();
					ResultBean rb = msgListRespBean.getResult();
					if(rb == null){
						sendMessage(IMMessageType.GET_MESSAGELIST_ERROR, result);
						return;
					}
					int retCode = rb.getRetCode();
					if(retCode == 0){
						List<MessageBean> messagelists = msgListRespBean.getMessageList();
						mMessageDbHelper.insertMsgList(messagelists, userid);
						sendMessage(IMMessageType.GET_MESSAGELIST_SUCCESS, result);
					}else{
						sendMessage(IMMessageType.GET_MESSAGELIST_ERROR, result);
					}
						
				} else {
					sendMessage(IMMessageType.GET_MESSAGELIST_ERROR, result);
				}
			}

			@Override
			public void onProgress(boolean inProgress) {
			}
		});
	}

	
	/**
	 * Reads the cached conversation between userid and FriendUserId; count is not passed to the
	 * helper.
	 */
	@Override
	public List<MessageBean> getMessageListFromDb(String userid, String FriendUserId, int count) {
		return mMessageDbHelper.getMessageListByFriendId(userid,FriendUserId);
	}


	/**
	 * Sessions come from SessionDbHelper by userId alone; count is not passed on.
	 */
	@Override
	public List<SessionModel> getAllSession(String userId,int count) {
		
		return mSessionDbHelper.getAllSession(userId);
	}

}
