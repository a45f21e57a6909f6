package com.belmenex.shopwall.data;

/** An order placed by someone nearby: who (nick, head photo), what and when (ms since 1970). */
public class DisOtherOrderBean {

	private final String nick;
	private final String headPhoto;
	private final String orderName;
	private final String serviceTime;

	public DisOtherOrderBean(String nick, String headPhoto, String orderName, String serviceTime) {
		this.nick = nick;
		this.headPhoto = headPhoto;
		this.orderName = orderName;
		this.serviceTime = serviceTime;
	}

	public String getNick() {
		return nick;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getServiceTime() {
		return serviceTime;
	}
}
