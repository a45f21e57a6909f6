package com.cymevex.app.data;

import java.io.Serializable;

/** Goods of the shop: id, name, picture and price (an advert names them by id alone). */
public class ShopGoodsData implements Serializable {

	private String id;
	private String goodsName;
	private String goodsImg;
	private String price;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
