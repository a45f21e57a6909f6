package com.cymevex.app.data;

import java.io.Serializable;

/** A photo a family member posted: who (user, nick, head photo), when, where, its title and its photos' URLs (comma separated). */
public class MyPhotoBean implements Serializable {

	private String address;
	private String create_day;
	private String create_time;
	private String dynamic_id;
	private String head_nick;
	private String head_photo;
	private String latitude;
	private String longitude;
	private String photo_urls;
	private String title;
	private String user_id;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCreate_day(String create_day) {
		this.create_day = create_day;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDynamic_id(String dynamic_id) {
		this.dynamic_id = dynamic_id;
	}

	public String getHead_nick() {
		return head_nick;
	}

	public void setHead_nick(String head_nick) {
		this.head_nick = head_nick;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhoto_urls() {
		return photo_urls;
	}

	public void setPhoto_urls(String photo_urls) {
		this.photo_urls = photo_urls;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
