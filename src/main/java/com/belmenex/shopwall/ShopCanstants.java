/*
 * String constants shared by the shop screens: list page size, order-state filter codes, broadcast
 * action names and intent extra keys. Every value is a string, including the numeric ones.
 */
package com.belmenex.shopwall;

public class ShopCanstants {
	public static final String PAGE_SIZE = "20";

	public static final String STATE_ORDER_DAI_ZHI_FU = "0";// 代支付

	public static final String STATE_ORDER_DAI_SHOW_HUO = "4";// 代收货

	public static final String STATE_ORDER_DAI_FA_HUO = "1";// 代发货

	public static final String STATE_ORDER_ALL = "All";// 所有订单

	/**
	 * These inner classes may declare static fields because each field is a compile-time constant.
	 * Callers therefore read them as ShopCanstants.ShopBroadCasts.WEIXIN_PAY with no enclosing
	 * instance.
	 */
	public class ShopBroadCasts {

		public static final String WEIXIN_PAY = "com.zhibao.store.shop.goods.weixin.pay";

		public static final String ORDER_CHANGE = "com.zhibao.store.shop.order.change";

		public static final String FAV_CHANGE = "com.zhibao.store.shop.goods.fav.change";

	}

	public class INTENT_NAME {

		public static final String ORDER_DATA = "orderData";

		public static final String GOODS_DATA = "goodData";

		public static final String PAY_FROM = "payfrom";

		public static final String PAY_WEIXIN_RESULT = "weixin_result";

	}

}
