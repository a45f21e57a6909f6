package com.cymevex.app.recharge;

import android.os.Bundle;
import android.widget.TextView;

import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Confirms a phone top-up (num, money); payment is a stand-in that answers unpaid. */
public class RechargeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setTitleText("充值确认");
		((TextView) findViewById(R.id.info_tv)).setText(getIntent().getStringExtra("num") + "\n" + getIntent().getStringExtra("money") + "元\n支付未开通");
	}
}
