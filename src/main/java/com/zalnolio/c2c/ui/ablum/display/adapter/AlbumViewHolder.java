package com.zalnolio.c2c.ui.ablum.display.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds an album list item's views, found once per item view.
 */
public class AlbumViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private AlbumViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static AlbumViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		if (convertView == null) {
			return new AlbumViewHolder(context, parent, layoutId);
		}
		return (AlbumViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public AlbumViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public AlbumViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	/** Shows a picture file or URL. */
	public AlbumViewHolder setImageByUrl(int viewId, String url) {
		String uri = url.startsWith("/") ? "file://" + url : url;
		ImageLoader.getInstance().displayImage(uri, (ImageView) getView(viewId));
		return this;
	}
}
