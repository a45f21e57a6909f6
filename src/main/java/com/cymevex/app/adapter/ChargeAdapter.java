package com.cymevex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jimi.child.R;

import java.util.List;
import java.util.Map;

/** The grid of top-up amounts ("money" of each map); the selected one is highlighted. */
public class ChargeAdapter extends BaseAdapter {

	private final List<Map<String, String>> data;
	private final LayoutInflater inflater;
	private int selection;

	public ChargeAdapter(List<Map<String, String>> data, LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}

	public void setSeclection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView money = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.item_charge, parent, false));
		money.setText(data.get(position).get("money") + "元");
		money.setSelected(position == selection);
		return money;
	}
}
