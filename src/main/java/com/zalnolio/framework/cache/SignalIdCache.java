/*
 * Keeps signal ids for one session, grouped by a subclass-supplied key so that related message
 * types share one id. getSignalId hands out ids for outgoing messages, and checkSignalId validates
 * incoming ones. It records which types were seen, so a non-repeatable type is accepted once, and
 * it removes the entry on a final type. Entries sit in a WeakHashMap, so one can disappear once
 * its key string has no other strong reference.
 */
package com.zalnolio.framework.cache;

import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.RelayUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 信令缓存
 * 
 */
public abstract class SignalIdCache implements SignalIdStore {
	private String sessionId;
	private WeakHashMap<String, Entry2> signalMap = new WeakHashMap<String, Entry2>();

	public SignalIdCache(String sessionId) {
		this.sessionId = sessionId;
	}

	private void Loge(String msg) {
		LogUtil.E(getTag() + msg);
	}

	protected String getTag() {
		return "[SignalIDCache]";
	}

	/**
	 * 返回缓存标识
	 * 
	 * @param msgid
	 */
	protected abstract String getKey(int msgid);

	/**
	 * 如果允许相同类型重复验证，返回true
	 * 
	 * @param msgid
	 */
	protected abstract boolean isRepeatable(int msgid);

	/**
	 * 如果类型被追踪，返回true
	 * 
	 * @param msgid
	 */
	protected abstract boolean isTracked(int msgid);

	/**
	 * 是否是单一性signalId
	 * 
	 * @param msgId
	 */
	protected abstract boolean isOneShot(int msgId);

	/**
	 * 判断是否是结束标志，返回true后将删除缓存数据
	 * 
	 * @param msgid
	 */
	protected abstract boolean isFinalType(int msgid);

	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * 更新sessionId
	 * 
	 * @param sessionId
	 */
	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String getSignalId(int msgId) {
		String key = getCacheKey(msgId);
		if (key == null) {
			// 没有缓存的类型，生成一个唯一signalID
			return generateId();
		} else if (isOneShot(msgId)) {
			return createEntry(generateId(), msgId);
		}
		Entry2 entry = signalMap.get(key);
		if (isFinalType(msgId)) {
			entry = signalMap.remove(key);
			if (entry == null) {
				Loge("getId " + msgId + ":Signal cache is null");
				return null;
			}
			return entry.signalId;
		} else {
			if (entry == null) {
				return createEntry(generateId(), msgId);
			}
			if (!entry.types.contains(msgId)) {
				entry.types.add(msgId);
			}
			return entry.signalId;
		}
	}

	@Override
	public boolean checkSignalId(String signalId, int msgId) {
		// Untracked types and one-shot types are always accepted; a one-shot type also stores the
		// incoming id.
		if (!isTracked(msgId)) {
			return true;
		} else if (isOneShot(msgId)) {
			createEntry(signalId, msgId);
			return true;
		}
		Entry2 entry = signalMap.get(getCacheKey(msgId));
		if (entry == null) {
			Loge("checkId " + msgId + ":Signal cache is null");
			return false;
		} else if (!entry.signalId.equals(signalId)) {
			Loge("signal id is different < remoteId : " + signalId + ", Local :"
					+ entry.signalId + ">");
			return false;
		} else if (isRepeatable(msgId) || !entry.types.contains(msgId)) {
			if (isFinalType(msgId)) {
				// Removing the entry means the next check for that key fails until a new entry is
				// created.
				signalMap.remove(getCacheKey(msgId)).clear();
			} else {
				entry.types.add(msgId);
			}
			return true;
		}
		Loge("The type <" + msgId + "> already received");
		return false;
	}

	@Override
	public void clearAll() {
		Loge("clear all cache");
		signalMap.clear();
		sessionId = "";
	}

	/**
	 * Overwrites any entry under the same key, dropping its recorded types.
	 */
	private String createEntry(String signalId, int msgId) {
		Entry2 entry = new Entry2();
		entry.types.add(msgId);
		entry.signalId = signalId;
		signalMap.put(getCacheKey(msgId), entry);
		return entry.signalId;
	}

	private String generateId() {
		return RelayUtils.generateId();
	}

	private String getCacheKey(int msgId) {
		String key = getKey(msgId);
		return key == null ? null : key;
	}

	private class Entry2 {
		ArrayList<Integer> types = new ArrayList<Integer>();
		String signalId;

		public void clear() {
			types.clear();
			types = null;
		}
	}
}
