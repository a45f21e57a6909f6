package com.cymevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cymevex.app.adapter.MyPhotoViewAdapter.OnUploadFinishListener;
import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.utils.BitmapHelper;

import java.util.List;

/** A member's photo feed as a grid of three columns: each photo's first picture in a square of itemSize pixels. */
public class MyNoScrollGridAdapterThree extends ArrayListAdapter<MyPhotoBean> {

	private final int itemSize;
	final OnUploadFinishListener uploadListener;

	public MyNoScrollGridAdapterThree(Context context, List<MyPhotoBean> data, int itemSize,
			OnUploadFinishListener uploadListener) {
		super(context);
		mList = data;
		this.itemSize = itemSize;
		this.uploadListener = uploadListener;
	}

	public void setData(List<MyPhotoBean> data) {
		setList(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView photo = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		photo.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapHelper.getBitmapUtils(mContext).display(photo, mList.get(position).getPhoto_urls().split(",")[0]);
		return photo;
	}
}
