package com.cymevex.app.data;

/**
 * One cell of the home grid: a built-in function (title and image resources) or one the server
 * lists (title, type key and icon URL).
 */
public class FuctionData {
	private int titleId;
	private int imageId;
	private String title;
	private String typeKey;
	private String imageUrl;

	public FuctionData(int titleId, int imageId) {
		this.titleId = titleId;
		this.imageId = imageId;
	}

	public FuctionData(String title, String typeKey, String imageUrl) {
		this.title = title;
		this.typeKey = typeKey;
		this.imageUrl = imageUrl;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeKey() {
		return typeKey;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
