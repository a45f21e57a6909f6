package com.zalnolio.c2c.ui.ablum.show.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture to show: a local file, or a URL with an optional thumbnail URL.
 */
public class ImageUrl implements Parcelable {
	private String url;
	private String localPath;
	private String extraUrl;

	public ImageUrl() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getExtraUrl() {
		return extraUrl;
	}

	public void setExtraUrl(String extraUrl) {
		this.extraUrl = extraUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(localPath);
		dest.writeString(extraUrl);
	}

	public static final Creator<ImageUrl> CREATOR = new Creator<ImageUrl>() {
		@Override
		public ImageUrl createFromParcel(Parcel source) {
			ImageUrl image = new ImageUrl();
			image.url = source.readString();
			image.localPath = source.readString();
			image.extraUrl = source.readString();
			return image;
		}

		@Override
		public ImageUrl[] newArray(int size) {
			return new ImageUrl[size];
		}
	};
}
