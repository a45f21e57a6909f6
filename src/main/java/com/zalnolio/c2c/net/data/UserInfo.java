package com.zalnolio.c2c.net.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnolio.c2c.utils.db.annotation.Column;
import com.zalnolio.c2c.utils.db.annotation.PrimaryKey;
import com.zalnolio.c2c.utils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A c2c user: the logged-in one or a friend. Parsed from the server's JSON (the object itself or
 * its "info"); stored in the user table, where owner is the logged-in account it belongs to
 * (the user's own row has owner = id) and key joins the two.
 */
@Table(name = "user_info")
public class UserInfo implements Parcelable {
	private static final String PRASE_ACCOUNT_ID = "account_id";
	private static final String PRASE_ACCOUNT = "account";
	private static final String PRASE_NICKNAME = "nickname";
	private static final String PRASE_AVATAR = "avatar";
	private static final String PRASE_SEX = "sex";
	private static final String PRASE_BIRTHDAY = "birthday";
	private static final String PRASE_PHONE_NUMBER = "phone_number";
	private static final String PRASE_OTHER_NICKNAME = "other_nickname";
	private static final String PRASE_OTHER_AVATAR = "other_avatar";
	private static final String PRASE_OTHER_SEX = "other_sex";
	private static final String PRASE_OTHER_BIRTHDAY = "other_birthday";
	private static final String PRASE_REMARK = "friend_remark";
	private static final String PRASE_INFO = "info";

	@PrimaryKey
	@Column(length = 200)
	private String key;
	@Column
	private String owner;
	@Column
	private String id;
	@Column
	private String account;
	@Column
	private String nickName;
	@Column(length = 300)
	private String avatar;
	@Column
	private int sex;
	@Column
	private String birthday;
	@Column
	private String phoneNumber;
	@Column
	private String otherNickName;
	@Column(length = 300)
	private String otherAvatar;
	@Column
	private int otherSex;
	@Column
	private String otherBirthday;
	@Column
	private String remark;

	public UserInfo() {
	}

	public UserInfo(String json) {
		prase(json);
	}

	private void prase(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			read(jsonObject);
			if (jsonObject.optJSONObject(PRASE_INFO) != null) {
				read(jsonObject.getJSONObject(PRASE_INFO));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void read(JSONObject obj) {
		id = obj.optString(PRASE_ACCOUNT_ID, id);
		account = obj.optString(PRASE_ACCOUNT, account);
		nickName = obj.optString(PRASE_NICKNAME, nickName);
		avatar = obj.optString(PRASE_AVATAR, avatar);
		sex = obj.optInt(PRASE_SEX, sex);
		birthday = obj.optString(PRASE_BIRTHDAY, birthday);
		phoneNumber = obj.optString(PRASE_PHONE_NUMBER, phoneNumber);
		otherNickName = obj.optString(PRASE_OTHER_NICKNAME, otherNickName);
		otherAvatar = obj.optString(PRASE_OTHER_AVATAR, otherAvatar);
		otherSex = obj.optInt(PRASE_OTHER_SEX, otherSex);
		otherBirthday = obj.optString(PRASE_OTHER_BIRTHDAY, otherBirthday);
		remark = obj.optString(PRASE_REMARK, remark);
	}

	public JSONObject createJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PRASE_ACCOUNT_ID, id).put(PRASE_ACCOUNT, account).put(PRASE_NICKNAME, nickName)
					.put(PRASE_AVATAR, avatar).put(PRASE_SEX, sex).put(PRASE_BIRTHDAY, birthday)
					.put(PRASE_PHONE_NUMBER, phoneNumber).put(PRASE_OTHER_NICKNAME, otherNickName)
					.put(PRASE_OTHER_AVATAR, otherAvatar).put(PRASE_OTHER_SEX, otherSex)
					.put(PRASE_OTHER_BIRTHDAY, otherBirthday).put(PRASE_REMARK, remark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** Files this user under the logged-in account owner. */
	public void setOwner(String owner) {
		this.owner = owner;
		this.key = owner + ":" + id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		this.key = owner + ":" + id;
	}

	public String getAccount() {
		return account;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getOtherNickName() {
		return otherNickName;
	}

	public String getOtherAvatar() {
		return otherAvatar;
	}

	public int getOtherSex() {
		return otherSex;
	}

	public String getOtherBirthday() {
		return otherBirthday;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(owner);
		dest.writeString(createJson().toString());
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			String owner = source.readString();
			UserInfo info = new UserInfo(source.readString());
			info.setOwner(owner);
			return info;
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	@Override
	public String toString() {
		return "UserInfo " + createJson();
	}
}
