/*
 * Lists the purchased items of one order in dis_order_item rows, recycling views through a Holder
 * tag. Each row shows the item name and a quantity-times-price line.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmenex.shopwall.data.DisOrderDetails.DisOrderItem;
import com.zhibao.store.R;

import java.util.ArrayList;

/**
 * My Order item（已购物品明细） 数据适配器
 * 
 */
public class DisOrderItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DisOrderItem> items;
	private LayoutInflater inflater;

	/**
	 * Swaps the list reference only; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setItems(ArrayList<DisOrderItem> items) {
		this.items = items;
	}

	public DisOrderItemAdapter(Context context, ArrayList<DisOrderItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must be non-null, since the constructor and setItems store whatever is passed.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(
					R.layout.dis_order_item, null);
			holder.order_tv1 = (TextView) view.findViewById(R.id.order_tv1);
			holder.order_tv2 = (TextView) view.findViewById(R.id.order_tv2);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		DisOrderItem item = items.get(position);
		holder.order_tv1.setText(item.getItemName());
		// Joined as text with no arithmetic, so 2 items at 15.5 show as "2*15.5" rather than as a
		// total.
		String s = item.getItemNum() + "*" + item.getItemPrice();
		holder.order_tv2.setText(s);

		return view;
	}

	class Holder {
		private TextView order_tv1, order_tv2;
	}
}
