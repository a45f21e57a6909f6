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

	/** The shop's addresses. */
	public static class ShopConstant {
		/** Removes goods (ids, comma separated) from the favourites. */
		public static final String ShopCancelFavoriteURL = "http://server.example:8074/yunTP/api/shop/favorite/cancel.do";
	}
}
