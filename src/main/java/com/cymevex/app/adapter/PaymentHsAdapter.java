package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jimi.child.R;

import java.util.List;
import java.util.Map;

/** The member's payments: what was paid (ordersName), how much (price) and when (payTime). */
public class PaymentHsAdapter extends ArrayListAdapter<Map<String, String>> {

	public PaymentHsAdapter(Context context, List<Map<String, String>> data) {
		super(context);
		mList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_payment_history, parent, false);
		}
		Map<String, String> payment = mList.get(position);
		((TextView) convertView.findViewById(R.id.payment_name_tv)).setText(payment.get("ordersName"));
		((TextView) convertView.findViewById(R.id.payment_price_tv)).setText(payment.get("price") + "元");
		((TextView) convertView.findViewById(R.id.payment_time_tv)).setText(payment.get("payTime"));
		return convertView;
	}
}
