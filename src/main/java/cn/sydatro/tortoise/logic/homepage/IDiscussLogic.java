/*
 * Lists the operations that DiscussLogic implements: void network calls whose results arrive later
 * as posted messages, and two reads of cached topics.
 */
package cn.sydatro.tortoise.logic.homepage;

import android.net.Uri;

import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.TopicBean;

import java.util.List;

public interface IDiscussLogic {

	void publishTopic(String userid, TopicBean topicBean);

	void uploadImage(List<Uri> photoList);

	void getTopicList(String userId, String oprType, long timestamp,
			int pageSize, boolean isHeadRefresh);

	void getTopicDetail(String userId, String topicId);

	List<TopicBean> getTopicListFromDb(String userid, int count);

	/**
	 * DiscussLogic turns offset and count into an "offset , count" limit string.
	 */
	List<TopicBean> getTopicListFromDb(int count, int offset, long createTm);

	void publishComment(CommentBean commentBean);

	void like(String userId, String topicId, int oprType);


}
