/*
 * Binds a list of DisOrderDetails to order_item rows, each showing the order name, a status label,
 * the total price and the formatted service time. getView reuses rows through a ViewHolder tag and
 * picks the action button from the status code: "7" offers an evaluation, "0", "1" and "2" offer
 * payment, and any other code hides the button. Taps on the button and on the row are forwarded to
 * the AmOrderListener with the raw status and position. The handlers do not check for null, so
 * setAmOrderListener must be called before the list can be tapped.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.shopwall.data.DisOrderDetails;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.StrUtils;
import com.zhibao.store.R;

import java.util.ArrayList;

/**
 * My Order 数据适配器
 * 
 */
public class AmOrderAdapter extends BaseAdapter {

	public interface AmOrderListener {
		public void onNotifyItemClick(String status, int position);

		public void onNotifyClick(String status, int position);
	}

	private AmOrderListener amOrderListener;

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DisOrderDetails> details;
	private String dateFormat = "yyyy-MM-dd HH:mm";

	public AmOrderAdapter(Context context, ArrayList<DisOrderDetails> details) {
		this.context = context;
		this.details = details;
	}

	public void setAmOrderListener(AmOrderListener Listener) {
		this.amOrderListener = Listener;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setDetails(ArrayList<DisOrderDetails> details) {
		this.details = details;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.order_item,
					null);
			holder.order_tv1 = (TextView) view.findViewById(R.id.order_tv1);
			holder.order_tv2 = (TextView) view.findViewById(R.id.order_tv2);
			holder.order_tv3 = (TextView) view.findViewById(R.id.order_tv3);
			holder.order_tv4 = (TextView) view.findViewById(R.id.order_tv4);
			holder.order_btn = (Button) view.findViewById(R.id.order_btn);
			holder.mOrderItem = (LinearLayout) view
					.findViewById(R.id.mOrderItem);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final DisOrderDetails detail = details.get(position);
		// Reset to visible first, because a recycled row may still carry the INVISIBLE state set
		// for a previous order.
		holder.order_btn.setVisibility(View.VISIBLE);
		if (detail.getStatus().equals("7")) {
			holder.order_btn.setText("评价");
			holder.order_btn.setBackgroundResource(R.drawable.btn_bg);
			holder.order_btn.setTextColor(-100021);
			// An order that already has a grade keeps the evaluation label but its button is
			// hidden, so only ungraded completed orders show it.
			if (!StrUtils.isTextEmpty(detail.getGrade())) {
				holder.order_btn.setVisibility(View.INVISIBLE);
			}
		} else if (detail.getStatus().equals("2")
				|| detail.getStatus().equals("0") || detail.getStatus().equals("1")) {
			holder.order_btn.setText("支付");
			holder.order_btn.setBackgroundResource(R.drawable.btn_bg);
			holder.order_btn.setTextColor(-100021);
		} else {
			holder.order_btn.setVisibility(View.INVISIBLE);
		}

		// Listeners are replaced on every bind, so a recycled row reports the position and status
		// of the order now shown, not the one it was created for.
		holder.order_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				amOrderListener.onNotifyClick(detail.getStatus(), position);
			}
		});
		holder.mOrderItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				amOrderListener.onNotifyItemClick(detail.getStatus(), position);
			}
		});
		holder.order_tv2.setText(getTypeStatus(detail.getStatus()));
		holder.order_tv1.setText(detail.getOrderName());
		holder.order_tv3.setText(detail.getSumPrice() + "元");
		String sendTime = detail.getServiceTime();
		String res = "";
		// An empty service time leaves the label with only its prefix. A non-empty value must be
		// numeric, as Long.parseLong throws otherwise.
		if (!StrUtils.isTextEmpty(sendTime)) {
			res = "" + DateUtil.longToDate(dateFormat, Long.parseLong(sendTime));
		}
		holder.order_tv4.setText("叫服务时间   " + res);
		return view;
	}

	private class ViewHolder {
		private LinearLayout mOrderItem;
		private TextView order_tv1, order_tv2, order_tv3, order_tv4;
		private Button order_btn;
	}

	/**
	 * Maps a status code to its display label. For example, "5" gives 派送中, while an integer
	 * outside 0 to 7 such as "9" falls through the switch and comes back unchanged as "9". A
	 * non-numeric code throws NumberFormatException.
	 */
	private String getTypeStatus(String Statue) {

		switch (Integer.parseInt(Statue)) {
		case 0:
			Statue = "待处理";
			break;
		case 1:
			Statue = "已取消";
			break;
		case 2:
			Statue = "待支付";
			break;
		case 3:
			Statue = "待分配";
			break;
		case 4:
			Statue = "已接单";
			break;
		case 5:
			Statue = "派送中";
			break;
		case 6:
			Statue = "派送完成";
			break;

		case 7:
			Statue = "已完成";
			break;
		}
		return Statue;
	}

}
