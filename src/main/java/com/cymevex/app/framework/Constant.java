package com.cymevex.app.framework;

import android.os.Build;

/**
 * Fixed values the requests send.
 */
public class Constant {

	/** The phone's maker, sent with the log-in. */
	public static final String[] phoneBrand = { Build.MANUFACTURER };

	/** Calls of the bound parent to numbers marked as fraud. */
	public static final String FraudCallListURL = "http://server.example:8074/yunTP/api/avoid_scams/call_list";

	/** The member's message centre, by page. */
	public static final String MessageCenterUrl = "http://server.example:8074/yunTP/api/common/messageReply/messageList";

	/** A system message by its messageId. */
	public static final String SystemMessageUrl = "http://server.example:8074/yunTP/api/common/systemMessage/get.do";
	/** Property companies, all or those whose name holds "name". */
	public static final String wuye = "http://server.example:8074/yunTP/api/property/list.do";
	/** Binds the member (member_id) to a property company (property_id). */
	public static final String wuyeSave = "http://server.example:8074/yunTP/api/property/save.do";

	/** The shop's addresses. */
	public static class ShopConstant {
		/** Removes goods (ids, comma separated) from the favourites. */
		public static final String ShopCancelFavoriteURL = "http://server.example:8074/yunTP/api/shop/favorite/cancel.do";
		/** The member's payments by page. */
		public static final String payHistoryUrl = "http://server.example:8074/yunTP/api/shop/payment/list.do";
		/** Deletes a payment record. */
		public static final String delPayHistoryUrl = "http://server.example:8074/yunTP/api/shop/payment/delete.do";
	}
}
