/*
 * Lists blog-feed operations: publishing, image upload, feed list and detail fetches, comments,
 * likes and per-pet feeds, plus reads from a local cache. The void methods take no callback, so an
 * implementation must report results another way.
 */
package cn.sydatro.tortoise.logic.homepage;

import android.net.Uri;

import cn.sydatro.tortoise.common.model.BlogBean;
import cn.sydatro.tortoise.common.model.CommentBean;

import java.util.List;

public interface IBlogLogic {

	void publishBlog(String userid, BlogBean blogBean);

	void uploadImage(List<Uri> photoUri);

	void getBlogFeedList(String userId, String oprType, long timestamp,
			int pageSize, boolean isHeadRefresh);

	void getBlogFeedDetail(String userId, String feedId);

	/**
	 * Here createTm is an int, unlike the long in the paged overload.
	 */
	List<BlogBean> getBlogFeedListFromDb(String userid, int createTm);

	List<BlogBean> getBlogFeedListFromDb(int pageSize, int page, long createTm);

	void publishComment(CommentBean commentBean);

	void like(String userId, String feedId, int oprType);

	void getPetFeedList(String userId, String oprType, long timestamp,
			int pageSize, String petId);

	List<BlogBean> getPetFeedListFromDb(String userId, String petId);

}
