package com.zalnolio.c2c.db;

import com.zalnolio.c2c.net.data.FriendListInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.utils.db.DBManager;
import com.zalnolio.c2c.utils.db.database.DBDaoProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The logged-in user's info and friends, kept in the user table so the friend list shows before
 * the server answers.
 */
public class UserInfoDbCache {

	private static UserInfoDbCache instance;

	public static synchronized UserInfoDbCache getInstance() {
		if (instance == null) {
			instance = new UserInfoDbCache();
		}
		return instance;
	}

	private DBDaoProxy db() {
		return DBManager.getInstance().getDBProxy();
	}

	/** Saves the logged-in user's own info. */
	public void saveUserInfo(UserInfo info) {
		info.setOwner(info.getId());
		save(info);
	}

	public UserInfo findUserInfo(String accountId) {
		return findRemoteUserInfo(accountId, accountId);
	}

	public UserInfo findRemoteUserInfo(String accountId, String remoteId) {
		HashMap<String, String> wheres = new HashMap<String, String>();
		wheres.put("owner", accountId);
		wheres.put("id", remoteId);
		List<UserInfo> found = db().find(UserInfo.class, wheres);
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	public void saveFriendInfo(String accountId, UserInfo info) {
		info.setOwner(accountId);
		save(info);
	}

	/** Replaces accountId's friend list. */
	public void saveFirendsInfo(String accountId, FriendListInfo info) {
		FriendListInfo old = getFirendsInfo(accountId);
		for (UserInfo friend : old.getUserList()) {
			db().delete(friend, false);
		}
		if (info.getUserList() != null) {
			for (UserInfo friend : info.getUserList()) {
				saveFriendInfo(accountId, friend);
			}
		}
	}

	public FriendListInfo getFirendsInfo(String accountId) {
		HashMap<String, String> wheres = new HashMap<String, String>();
		wheres.put("owner", accountId);
		List<UserInfo> friends = new ArrayList<UserInfo>();
		List<UserInfo> rows = db().find(UserInfo.class, wheres);
		if (rows != null) {
			for (UserInfo row : rows) {
				if (!accountId.equals(row.getId())) {
					friends.add(row);
				}
			}
		}
		FriendListInfo info = new FriendListInfo();
		info.setUserList(friends);
		info.setTotalCount(friends.size());
		return info;
	}

	private void save(UserInfo info) {
		if (db().isExist(info)) {
			db().update(info, false);
		} else {
			db().insert(info, false);
		}
	}
}
