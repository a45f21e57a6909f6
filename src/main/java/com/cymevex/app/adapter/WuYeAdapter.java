/*
 * Lists property entries held as string maps, showing each map's "address" and "property_name"
 * values next to a checkbox that marks one selected row. The selection lives in clickTemp:
 * setSeclection stores a position, and getView checks the box only on the row whose position
 * matches it. The inflater and data list come from the constructor, and the list is read directly
 * on every call.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jimi.child.R;

import java.util.List;
import java.util.Map;

/**
 * 适配
 *
 */
public class WuYeAdapter extends BaseAdapter {
	Context context;
	/**
	 * Position of the selected row; it stays -1 until a selection is set or the first row is
	 * drawn.
	 */
	private int clickTemp = -1;

	LayoutInflater inflater;

	List<Map<String, String>>data;

	// 构造函数

	public WuYeAdapter( LayoutInflater inflater, List<Map<String, String>>data) {
		this.inflater = inflater;
		this.data=data;
	}



	public void setSeclection(int position) {
		clickTemp = position;
	}

	// 返回数据源的数量
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	// 返回项目的id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 将数据填入列表项的容器
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(
                    R.layout.wuye_adapter, null);

			holder = new ViewHolder();

			holder.adapter_checkbox = (CheckBox) convertView.findViewById(R.id.adapter_checkbox);
			holder.wuye_address = (TextView) convertView.findViewById(R.id.wuye_address);
			holder.wuye_name = (TextView) convertView.findViewById(R.id.wuye_name);

			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			holder.wuye_address.setText(data.get(position).get("address"));
			holder.wuye_name.setText(data.get(position).get("property_name"));
		// With no selection made, row 0 counts as selected, so a fresh adapter shows the first
		// property checked.
		if (clickTemp == -1) {
			clickTemp = 0;
		}
		// Every row's checkbox is set both ways, because a recycled view may still carry the check
		// from another position.
		if (clickTemp == position) {
			holder.adapter_checkbox.setChecked(true);
		} else {
			holder.adapter_checkbox.setChecked(false);
		}
		return convertView;
	}

	static class ViewHolder {
		CheckBox adapter_checkbox;
		TextView wuye_address;
		TextView wuye_name;
	}
}
