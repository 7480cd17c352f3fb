/*
 * Groups integer action codes for market requests; each is an offset from MARKET_ACTION_BASE, so
 * the codes run from 0x10000001 to 0x10000005.
 */
package cn.sydatro.tortoise.logic.homepage;

public interface MarketActionMsg {

	public interface MarketActionType {
		int MARKET_ACTION_BASE = 0x10000000;// 268435456

		int MARKET_ACTION_PUBLISH = (MARKET_ACTION_BASE + 1);

		int GET_GOODS_LIST = (MARKET_ACTION_BASE + 2);

		int GET_GOODS_DETAIL = (MARKET_ACTION_BASE + 3);

		int MARKET_ACTION_COMMENT_PUBLISH = MARKET_ACTION_BASE + 4;

		int MARKET_ACTION_LIKE = MARKET_ACTION_BASE + 5;

	}

}
