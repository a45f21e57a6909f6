package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jimi.child.R;

import java.util.List;
import java.util.Map;

/** The message centre's rows: each message's content and time. */
public class PushMessageAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, String>> data;

	public PushMessageAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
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
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.push_message_item, parent, false);
		((TextView) row.findViewById(R.id.push_message_content)).setText(data.get(position).get("content"));
		((TextView) row.findViewById(R.id.push_message_time)).setText(data.get(position).get("time"));
		return row;
	}
}
