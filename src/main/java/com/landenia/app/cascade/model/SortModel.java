package com.landenia.app.cascade.model;

/** A contact: its name and number, with its id, server id, pending operation and time in the contact table. */
public class SortModel {

	private int id;
	private String name;
	private String phone;
	private int serv_id;
	private int operate_type;
	private String timesTemp;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setServ_id(int serv_id) {
		this.serv_id = serv_id;
	}

	public void setOperate_type(int operate_type) {
		this.operate_type = operate_type;
	}

	public void setTimesTemp(String timesTemp) {
		this.timesTemp = timesTemp;
	}

	@Override
	public String toString() {
		return name + "\n" + phone;
	}
}
