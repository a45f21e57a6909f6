package com.cymevex.app.discover;

import android.os.Bundle;
import android.widget.TextView;

import com.cymevex.app.data.ShopGoodsData;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** The goods an advert shows ("goodData"): which goods they are. */
public class ProductionDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("商品详情");
		ShopGoodsData goods = (ShopGoodsData) getIntent().getSerializableExtra("goodData");
		((TextView) findViewById(R.id.info_tv)).setText("商品编号：" + (goods == null ? "" : goods.getId()));
	}
}
