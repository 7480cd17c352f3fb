/*
 * Action codes for discussion-topic requests, each built as the base plus an offset from 1 to 5,
 * so topic like equals base + 5.
 */
package cn.sydatro.tortoise.logic.homepage;

/**
 * 讨论模块消息定义
 */
public interface DiscussActionMsg {

	/**
	 * Fields in an interface are implicitly public static final, so the modifiers written here
	 * change nothing.
	 */
	interface DiscussActionType {
		// action类型定义
		public static final int DISCUSS_ACTION_BASE = 0x10000000;
		public static final int TOPIC_ACTION_PUBLISH = DISCUSS_ACTION_BASE + 1;// 发表说说
		public static final int GET_TOPIC_LIST = DISCUSS_ACTION_BASE + 2;// 获取说说列表
		public static final int GET_TOPIC_DETAIL = DISCUSS_ACTION_BASE + 3;// 获取说说详情
		public static final int TOPIC_ACTION_COMMENT_PUBLISH = DISCUSS_ACTION_BASE + 4;// 发表说说评论
		public static final int TOPIC_ACTION_LIKE = DISCUSS_ACTION_BASE + 5;// 点赞
	}
}
