/*
 * Decides whether an incoming signal message is accepted, by comparing its local id, session,
 * remote id and guid with the identity kept here and then handing per-type signal id checks to a
 * SignalIdCache. Subclasses classify message types through isCacheType and isFilterable, and
 * ServiceStateCallback reports connection and pre-start state. In handleRequest, the first
 * cache-type request in an empty session binds the session id, and outside pre-start also the
 * remote id and guid, which later filterable requests must match. clear drops that remote binding
 * and empties the cache, while the local id and guid stay.
 */
package com.zalnolio.framework.cache;

import android.text.TextUtils;

import com.zalnolio.framework.utils.LogUtil;

/**
 * 信令过滤器
 * 
 */
public abstract class BaseFilter<T> {
	/**
	 * Own identity, set only through the setters and kept across clear; handleRequest rejects
	 * every message when localId is empty or differs from the message's local id.
	 */
	private String localId = "";
	private String localGuid = "";
	private String remoteId = "";
	private String remoteGuid = "";
	private String findId = "";
	/**
	 * Never null after construction, because the constructor throws on a null cache.
	 */
	private SignalIdCache signalCache;
	/**
	 * May be null; then each state query logs and reports false, so filterable requests go to
	 * onNoService.
	 */
	private ServiceStateCallback callback;

	public BaseFilter(SignalIdCache stack, ServiceStateCallback callback) {
		if (stack == null) {
			throw new NullPointerException("cache is null");
		}
		signalCache = stack;
		this.callback = callback;
	}

	protected abstract String getTag();

	/**
	 * 是否是需要缓存的类型
	 */
	protected abstract boolean isCacheType(int type);

	/**
	 * 是否是需要过滤的类型
	 * 
	 * @param type
	 */
	protected abstract boolean isFilterable(int type);

	/**
	 * Clearing on collection also empties the cache passed in, which any other holder of that
	 * cache would see.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clear();
	}

	/**
	 * Resets remote state and the cache's session and entries but not localId or localGuid, so the
	 * next cache-type request is treated as the first one again.
	 */
	public void clear() {
		remoteId = "";
		remoteGuid = "";
		findId = "";
		if (signalCache != null) {
			signalCache.clearAll();
		}
	}

	private void Loge(String msg) {
		String tag = TextUtils.isEmpty(getTag()) ? "[Base_filter]" : getTag();
		LogUtil.D(tag + msg);
	}

	public void setSessionId(String sessionId) {
		signalCache.setSessionId(sessionId);
	}

	public String getSessionId() {
		return signalCache.getSessionId();
	}

	public String getSignalId(int type) {
		return signalCache.getSignalId(type);
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String local) {
		localId = local;
	}

	public String getLocalGuid() {
		return localGuid;
	}

	public void setLocalGuid(String guid) {
		localGuid = guid;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String mRemoteId) {
		this.remoteId = mRemoteId;
	}

	public String getRemoteGuid() {
		return remoteGuid;
	}

	public void setRemoteGuid(String mRemoteGuid) {
		this.remoteGuid = mRemoteGuid;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	/**
	 * 验证数据
	 * 
	 * @param findId
	 * @param remoteId
	 */
	public boolean matchUser(String findId, String remoteId) {

		// Checks run in order and the first failure returns false: the stored findId must be set
		// and match case-insensitively, the service must be up, and remote and local ids must be
		// set; then the stored remoteId must match case-insensitively. Example: stored findId "f1"
		// and remoteId "u1" with the service up give true for ("F1", "U1") and false for ("f1",
		// "u2").
		if (TextUtils.isEmpty(this.findId)
				|| !this.findId.equalsIgnoreCase(findId)) {
			Loge("findId diffrent <Local:mFindId ="
					+ this.findId + "; Remote：findId" + findId
					+ ">");
			return false;
		} else if (!isInService()) {
			Loge("find user : no connect");
			return false;
		} else if (TextUtils.isEmpty(this.remoteId)) {
			Loge("find user : remoteId is null");
			return false;
		} else if (TextUtils.isEmpty(this.localId)) {
			Loge("find user : localId is null");
			return false;
		} else if (!TextUtils.isEmpty(this.remoteId)
				&& this.remoteId.equalsIgnoreCase(remoteId)) {
			return true;
		} else {
			Loge("RequestManager find user <Local:findId=" + this.findId
					+ ",userId=" + this.remoteId + "; Remote：findId" + findId
					+ ",userId = " + remoteId + ">");
			return false;
		}
	}

	/**
	 * Starts from reject and sets pass in at most one branch; branches are tried in the order
	 * local id, cache types, non-filterable types, service state, then guid, remote id and
	 * session.
	 */
	public boolean handleRequest(String sid, String remoteId, String localId,
			String guid, String remoteGuid, String signalId, int type, T obj) {
		boolean pass = false;
		Loge(sid + "/" + remoteId + "/" + localId + "/" + guid + "/"
				+ remoteGuid + "/" + signalId + "/" + type);
		if (TextUtils.isEmpty(this.localId)) {
			Loge("localId is null");
		} else if (!this.localId.equals(localId)) {
			Loge("localId is different,<local:" + this.localId + ",remote:"
					+ localId + ">");
		} else if (isCacheType(type)) {
			// With a session already bound, a matching session goes to the signal id check, while
			// a different session passes without any check.
			if (!TextUtils.isEmpty(signalCache.getSessionId())) {
				if (signalCache.getSessionId().equals(sid)) {
					pass = signalCache.checkSignalId(signalId, type);
				} else {
					Loge("other user request");
					pass = true;
				}
			} else {
				Loge("first request");
				// An empty incoming guid is accepted here; a non-empty one must equal localGuid or
				// the request is rejected.
				if (!TextUtils.isEmpty(guid) && !guid.equals(localGuid)) {
					Loge("guid is different,<local:" + localGuid + ",remote:"
							+ guid + ">");
				} else {
					if (checkPreStart()) {
						// In pre-start the remote id is expected to be set already, so a request
						// from another or an unknown remote passes without binding the session.
						if (TextUtils.isEmpty(getRemoteId())
								|| !getRemoteId().equals(remoteId)) {
							Loge("perStart , other user request");
							pass = true;
						} else {
							// The session is bound before the remote guid is compared, so it stays
							// bound even when a guid mismatch lets the request pass unchecked.
							signalCache.setSessionId(sid);
							// An empty stored remote guid adopts the incoming one.
							if (TextUtils.isEmpty(getRemoteGuid())
									|| getRemoteGuid().equals(remoteGuid)) {
								setRemoteGuid(remoteGuid);
								pass = signalCache.checkSignalId(signalId, type);
							} else {
								pass = true;
								Loge("remote guid is different,<local:"
										+ getRemoteGuid() + ",remote:"
										+ remoteGuid + ">");
							}
						}
					} else {
						// Outside pre-start the first request binds session, remote id and remote
						// guid unconditionally. Example: localId "A", empty session, and a request
						// with localId "A", guid "" and sid "s1" sets session "s1", after which
						// the signal id decides.
						signalCache.setSessionId(sid);
						setRemoteId(remoteId);
						setRemoteGuid(remoteGuid);
						pass = signalCache.checkSignalId(signalId, type);
					}
				}
			}
		} else if (!isFilterable(type)) {
			Loge(type + "pass filter");
			pass = true;
		} else if (!isInService()) {
			Loge("no connect");
			pass = onNoService(type, guid, obj);
		} else if (checkGuid(type, guid, obj)) {
			if (TextUtils.isEmpty(this.remoteId)) {
				Loge("remoteId is null");
			} else if (!this.remoteId.equals(remoteId)) {
				Loge("remoteId is different,<local:" + this.remoteId
						+ ",remote:" + remoteId + ">");
			} else if (TextUtils.isEmpty(signalCache.getSessionId())) {
				Loge("sessionId is null");
			} else if (!signalCache.getSessionId().equals(sid)) {
				Loge("sessionId is different,<local:"
						+ signalCache.getSessionId() + ",remote:" + sid + ">");
			} else {
				pass = signalCache.checkSignalId(signalId, type);
			}
		}
		return pass;
	}

	/**
	 * A null callback counts as out of service.
	 */
	private boolean isInService() {
		boolean inService = false;
		if (callback == null) {
			Loge("callback is null");
		} else {
			inService = callback.isInService();
			Loge("In Service is " + inService);
		}
		return inService;
	}

	protected boolean isConnecting() {
		boolean connecting = false;
		if (callback == null) {
			Loge("callback is null");
		} else {
			connecting = callback.isConnecting();
			Loge("Connecting is " + connecting);
		}
		return connecting;
	}

	protected boolean checkPreStart() {
		boolean preStart = false;
		if (callback == null) {
			Loge("callback is null");
		} else {
			preStart = callback.isPreStart();
			Loge("PreStart is " + preStart);
		}
		return preStart;
	}

	/**
	 * The default guid rule is exact equality with localGuid; type and obj are not used here and
	 * are there for subclasses.
	 */
	protected boolean checkGuid(int type, String guid, T obj) {
		boolean pass = true;
		if (!localGuid.equals(guid)) {
			pass = false;
			Loge("Local guid is different,<local:" + localGuid + ",remote:"
					+ guid + ">");
		}
		return pass;
	}

	/**
	 * Hook for filterable requests that arrive while out of service; the default rejects them.
	 */
	protected boolean onNoService(int type, String guid, T obj) {
		// 如果没有链接 拒绝所有请求
		return false;
	}

	public static interface ServiceStateCallback {
		public boolean isInService();

		public boolean isConnecting();

		public boolean isPreStart();
	}

}
