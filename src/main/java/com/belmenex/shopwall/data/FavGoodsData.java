package com.belmenex.shopwall.data;

import com.cymevex.app.data.ShopGoodsData;

/** Goods in the favourites, and whether they are ticked for removal. */
public class FavGoodsData {

	private final ShopGoodsData goods;
	private boolean selected;

	public FavGoodsData(ShopGoodsData goods) {
		this.goods = goods;
	}

	public ShopGoodsData getGoods() {
		return goods;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
