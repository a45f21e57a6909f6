package com.cymevex.app.fraud.bean;

/** One call of a bound parent to a number marked as fraud; read from the call list by Gson. */
public class CallHistoryBean {

	private String id;
	private String phone;
	private String parent_phone;
	private String parent_id;
	private String parent_remark;
	private String source;
	private String create_time;
	private String mark;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getParent_phone() {
		return parent_phone;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getParent_remark() {
		return parent_remark;
	}

	public String getSource() {
		return source;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getMark() {
		return mark;
	}
}
