package cn.sydatro.tortoise.logic.im;

import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.common.model.SessionModel;

import java.util.List;

/**
 * Chat operations. The network methods report results asynchronously through messages, while the
 * database methods return data directly.
 */
public interface IChatLogic {
	
	public void sendMessage(String useid,MessageBean handle);
	
	
	public void getMessageList(String userId, String FriendUserId,long sttl_time,final int count);
	
	public void getAllMessage(String userid, long sttl_time,final int count1);
	
	/**
	 * Reads only the local cache and makes no network call.
	 */
	public List<MessageBean> getMessageListFromDb(String userid, String FriendUserId, int count);
	
	public  List<SessionModel> getAllSession(String userid, int count);
}
