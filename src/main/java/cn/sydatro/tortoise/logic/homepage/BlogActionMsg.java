/*
 * Action codes passed with each blog HTTP request; every code is the shared base plus a small
 * offset, so publish is base + 1 and pet feeds are base + 6.
 */
package cn.sydatro.tortoise.logic.homepage;

/**
 * 博客模块消息定义
 */
public interface BlogActionMsg {

	interface BlogActionType {
		// action类型定义
		int BLOG_ACTION_BASE = 0x10000000;
		int BLOG_ACTION_PUBLISH = BLOG_ACTION_BASE + 1;// 发表说说
		int GET_BOLG_LIST = BLOG_ACTION_BASE + 2;// 获取说说列表
		int GET_BOLG_DETAIL = BLOG_ACTION_BASE + 3;// 获取说说详情
		int BLOG_ACTION_COMMENT_PUBLISH = BLOG_ACTION_BASE + 4;// 发表说说评论
		int BLOG_ACTION_LIKE = BLOG_ACTION_BASE + 5;// 点赞
		int GET_PET_FEED_LIST = BLOG_ACTION_BASE + 6;// 获取宠物说说列表
	}
}
