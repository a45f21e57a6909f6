package com.cymevex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.family.MyPhotoViewActivity;
import com.cymevex.app.utils.BitmapHelper;
import com.jimi.child.R;

import java.util.List;

/** The family's photos: who posted each, when, its title and its first photo; the poster's name opens their photos. */
public class MyFamilyAdapter extends ArrayListAdapter<MyPhotoBean> {

	public MyFamilyAdapter(Context context, List<MyPhotoBean> data) {
		super(context);
		mList = data;
	}

	public void setData(List<MyPhotoBean> data) {
		setList(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_family, parent, false);
		}
		final MyPhotoBean bean = mList.get(position);
		TextView nick = (TextView) convertView.findViewById(R.id.head_nick_tv);
		nick.setText(bean.getHead_nick());
		nick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, MyPhotoViewActivity.class)
						.putExtra("view_user_id", bean.getUser_id()).putExtra("head_nick", bean.getHead_nick()));
			}
		});
		((TextView) convertView.findViewById(R.id.create_time_tv)).setText(bean.getCreate_time());
		((TextView) convertView.findViewById(R.id.photo_title_tv)).setText(bean.getTitle());
		ImageView photo = (ImageView) convertView.findViewById(R.id.photo_iv);
		BitmapHelper.getBitmapUtils(mContext).display(photo, bean.getPhoto_urls().split(",")[0]);
		return convertView;
	}
}
