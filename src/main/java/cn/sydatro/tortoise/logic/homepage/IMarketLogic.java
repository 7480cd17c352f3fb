/*
 * Lists marketplace goods operations in the same shape as the discussion contract: publishing,
 * list and detail fetches, image upload, comments and likes, plus two reads from a local cache.
 */
package cn.sydatro.tortoise.logic.homepage;

import android.net.Uri;

import cn.sydatro.tortoise.common.model.CommentBean;
import cn.sydatro.tortoise.common.model.GoodsBean;

import java.util.List;

public interface IMarketLogic {

	void publishGoods(String userid, GoodsBean goods);

	void getGoodsList(String userId, String oprType, long timestamp,
			int pageSize, boolean isHeadRefresh);

	void getGoodsDetail(String userId, String goodsId);

	List<GoodsBean> getGoodsListFromDb(String userid, int createTm);

	List<GoodsBean> getGoodsListFromDb(int pageSize, int page, long createTm);

	void uploadImage(List<Uri> photoList);

	void publishComment(CommentBean commentBean);

	void like(String userId, String goodsId, int oprType);

}
