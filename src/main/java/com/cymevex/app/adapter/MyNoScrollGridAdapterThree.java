package com.cymevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cymevex.app.adapter.MyPhotoViewAdapter.OnUploadFinishListener;
import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.utils.BitmapHelper;

import java.util.List;

/** A member's photo feed as a grid of three columns: each photo's first picture in a square of itemSize pixels. */
public class MyNoScrollGridAdapterThree extends BaseAdapter {

	private final Context context;
	private List<MyPhotoBean> data;
	private final int itemSize;
	final OnUploadFinishListener uploadListener;

	public MyNoScrollGridAdapterThree(Context context, List<MyPhotoBean> data, int itemSize,
			OnUploadFinishListener uploadListener) {
		this.context = context;
		this.data = data;
		this.itemSize = itemSize;
		this.uploadListener = uploadListener;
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
		ImageView photo = convertView == null ? new ImageView(context) : (ImageView) convertView;
		photo.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapHelper.getBitmapUtils(context).display(photo, data.get(position).getPhoto_urls().split(",")[0]);
		return photo;
	}
}
