package com.cymevex.app.data;

/**
 * A bound member as the bind list and the T_BINDER table hold it.
 */
public class BindUserBean {
	private String id;
	private String bindName;
	private String bindPhone;
	private String bindID;
	private String bindStatus;
	private String headPhoto;
	private String createTime;
	private String defaultBind;
	private String bindRequestFlag;
	private String apply_id;
	private String account;
	private String love_star;
	private String remote_items;
	private String quick_contacter_count;
	private String push_status;
	private String callremind_status;
	private String remark;
	private String parent_id;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public String getBindID() {
		return bindID;
	}

	public void setBindID(String bindID) {
		this.bindID = bindID;
	}

	public String getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(String bindStatus) {
		this.bindStatus = bindStatus;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDefaultBind() {
		return defaultBind;
	}

	public void setDefaultBind(String defaultBind) {
		this.defaultBind = defaultBind;
	}

	public String getBindRequestFlag() {
		return bindRequestFlag;
	}

	public void setBindRequestFlag(String bindRequestFlag) {
		this.bindRequestFlag = bindRequestFlag;
	}

	public String getApply_id() {
		return apply_id;
	}

	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLove_star() {
		return love_star;
	}

	public void setLove_star(String love_star) {
		this.love_star = love_star;
	}

	public String getRemote_items() {
		return remote_items;
	}

	public void setRemote_items(String remote_items) {
		this.remote_items = remote_items;
	}

	public String getQuick_contacter_count() {
		return quick_contacter_count;
	}

	public void setQuick_contacter_count(String quick_contacter_count) {
		this.quick_contacter_count = quick_contacter_count;
	}

	public String getPush_status() {
		return push_status;
	}

	public void setPush_status(String push_status) {
		this.push_status = push_status;
	}

	public String getCallremind_status() {
		return callremind_status;
	}

	public void setCallremind_status(String callremind_status) {
		this.callremind_status = callremind_status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
}
