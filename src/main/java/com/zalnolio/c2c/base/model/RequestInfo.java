package com.zalnolio.c2c.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnolio.c2c.net.data.UserInfo;

/**
 * A desktop request handed to the desktop screens: who, whether forced, the picture quality and
 * which side this user is (requestIdentity).
 */
public class RequestInfo implements Parcelable {
	public UserInfo userInfo;
	public boolean isForce;
	public int quality;
	public int requestIdentity;

	public RequestInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(userInfo, flags);
		dest.writeInt(isForce ? 1 : 0);
		dest.writeInt(quality);
		dest.writeInt(requestIdentity);
	}

	public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
		@Override
		public RequestInfo createFromParcel(Parcel source) {
			RequestInfo info = new RequestInfo();
			info.userInfo = source.readParcelable(UserInfo.class.getClassLoader());
			info.isForce = source.readInt() == 1;
			info.quality = source.readInt();
			info.requestIdentity = source.readInt();
			return info;
		}

		@Override
		public RequestInfo[] newArray(int size) {
			return new RequestInfo[size];
		}
	};
}
