package com.cymevex.app.fraud.bean;

/** An entry of the bound-parent list kept by the fraud and discover screens: the parent's id and name. */
public class BindListBean {

	private String parent_id;
	private String remark;

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
