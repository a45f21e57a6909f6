package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.utils.BitmapHelper;
import com.jimi.child.R;

import java.util.List;

/** A member's photo feed as a list: each photo's time, title and first picture. */
public class MyPhotoViewAdapter extends ArrayListAdapter<MyPhotoBean> {

	/** Told when an upload shown in the feed starts and when the task ends. */
	public interface OnUploadFinishListener {
		void onStart();

		void onFinish(String taskId);
	}

	final OnUploadFinishListener uploadListener;

	public MyPhotoViewAdapter(Context context, List<MyPhotoBean> data, OnUploadFinishListener uploadListener) {
		super(context);
		mList = data;
		this.uploadListener = uploadListener;
	}

	public void setData(List<MyPhotoBean> data) {
		setList(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_family, parent, false);
		}
		MyPhotoBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.head_nick_tv)).setText(bean.getCreate_time());
		((TextView) convertView.findViewById(R.id.create_time_tv)).setText("");
		((TextView) convertView.findViewById(R.id.photo_title_tv)).setText(bean.getTitle());
		BitmapHelper.getBitmapUtils(mContext).display((ImageView) convertView.findViewById(R.id.photo_iv),
				bean.getPhoto_urls().split(",")[0]);
		return convertView;
	}
}
