/*
 * Chat contract: in ChatLogic the three void request methods report their results later through
 * posted messages, while the two List-returning methods answer at once from local storage.
 */
package cn.sydatro.tortoise.logic.im;

import cn.sydatro.tortoise.common.model.MessageBean;
import cn.sydatro.tortoise.common.model.SessionModel;

import java.util.List;

public interface IChatLogic {
	
	public void sendMessage(String useid,MessageBean msgBean);
	
	
	public void getMessageList(String userId, String FriendUserId,long timeStamp,final int count);
	
	public void getAllMessage(String userid, long timeStamp,final int count);
	
	public List<MessageBean> getMessageListFromDb(String userid, String FriendUserId, int count);
	
	public  List<SessionModel> getAllSession(String userid, int count);
}
