package com.cymevex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.family.MyPhotoViewActivity;
import com.cymevex.app.utils.BitmapHelper;
import com.jimi.child.R;

import java.util.List;

/** The family's photos: who posted each, when, its title and its first photo; the poster's name opens their photos. */
public class MyFamilyAdapter extends BaseAdapter {

	private final Context context;
	private List<MyPhotoBean> data;

	public MyFamilyAdapter(Context context, List<MyPhotoBean> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<MyPhotoBean> data) {
		this.data = data;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_family, parent, false);
		}
		final MyPhotoBean bean = data.get(position);
		TextView nick = (TextView) convertView.findViewById(R.id.head_nick_tv);
		nick.setText(bean.getHead_nick());
		nick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, MyPhotoViewActivity.class)
						.putExtra("view_user_id", bean.getUser_id()).putExtra("head_nick", bean.getHead_nick()));
			}
		});
		((TextView) convertView.findViewById(R.id.create_time_tv)).setText(bean.getCreate_time());
		((TextView) convertView.findViewById(R.id.photo_title_tv)).setText(bean.getTitle());
		ImageView photo = (ImageView) convertView.findViewById(R.id.photo_iv);
		BitmapHelper.getBitmapUtils(context).display(photo, bean.getPhoto_urls().split(",")[0]);
		return convertView;
	}
}
