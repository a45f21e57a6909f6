package com.cymevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.cymevex.app.data.BindUserBean;

/** The bound members to switch to: each name, checked where it is the default bind. */
public class BindWindowAdapter extends ArrayListAdapter<BindUserBean> {

	public BindWindowAdapter(Context context, boolean isEdit) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = convertView == null ? new CheckedTextView(mContext) : (CheckedTextView) convertView;
		row.setPadding(24, 24, 24, 24);
		row.setText(mList.get(position).getBindName());
		row.setChecked("1".equals(mList.get(position).getDefaultBind()));
		return row;
	}
}
