package com.belmenex.shopwall.data;

/** An order of a service: its name, state, grade, total and time (ms since 1970); its items are DisOrderItem. */
public class DisOrderDetails {

	private final String orderName;
	private final String status;
	private final String grade;
	private final String sumPrice;
	private final String serviceTime;

	public DisOrderDetails(String orderName, String status, String grade, String sumPrice, String serviceTime) {
		this.orderName = orderName;
		this.status = status;
		this.grade = grade;
		this.sumPrice = sumPrice;
		this.serviceTime = serviceTime;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getStatus() {
		return status;
	}

	public String getGrade() {
		return grade;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	/** One item of an order: its name, count and unit price. */
	public static class DisOrderItem {

		private final String itemName;
		private final String itemNum;
		private final String itemPrice;

		public DisOrderItem(String itemName, String itemNum, String itemPrice) {
			this.itemName = itemName;
			this.itemNum = itemNum;
			this.itemPrice = itemPrice;
		}

		public String getItemName() {
			return itemName;
		}

		public String getItemNum() {
			return itemNum;
		}

		public String getItemPrice() {
			return itemPrice;
		}
	}
}
