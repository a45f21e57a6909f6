/*
 * Binds DisOtherOrderBean records to ambitus_lv rows showing nickname, order name, a service time
 * without the year, and a head photo. Rows are recycled through a ViewHolder tag. The photo is
 * loaded through the BitmapUtils from BitmapHelper, with a callback that shows the bitmap or, on
 * failure, drops that address from the cache.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.shopwall.data.DisOtherOrderBean;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.StrUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.util.ArrayList;

/**
 * my ambitus
 * 
 */
public class AmbitusAdapter extends BaseAdapter {

	private ArrayList<DisOtherOrderBean> otherDataBeans;
	private Context context;
	private LayoutInflater inflater;
	private String dateFormat = "MM-dd HH:mm";

	public AmbitusAdapter(Context context,
			ArrayList<DisOtherOrderBean> otherDataBeans) {
		this.context = context;
		this.otherDataBeans = otherDataBeans;
	}

	/**
	 * Replaces the reference only; notifyDataSetChanged must follow for the list to redraw.
	 */
	public void setOtherDataBeans(ArrayList<DisOtherOrderBean> otherDataBeans) {
		this.otherDataBeans = otherDataBeans;
	}

	@Override
	public int getCount() {
		return otherDataBeans.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0. getView reads its data straight
	 * from otherDataBeans instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ambitus_lv,
					null);
			holder = new ViewHolder();
			holder.ambitus_im = (ImageView) view.findViewById(R.id.ambitus_im);
			holder.ambitus_tv1 = (TextView) view.findViewById(R.id.ambitus_tv1);
			holder.ambitus_tv2 = (TextView) view.findViewById(R.id.ambitus_tv2);
			holder.ambitus_tv3 = (TextView) view.findViewById(R.id.ambitus_tv3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}

		// Final so the failure callback below can still use this bean's head-photo address after
		// getView has returned.
		final DisOtherOrderBean bean = otherDataBeans.get(position);
		String serverTime = bean.getServiceTime();
		String res = "";
		// A missing time shows an empty label; a present one must parse as a long or getView
		// throws.
		if (!StrUtils.isTextEmpty(serverTime)) {
			res = "" + DateUtil.longToDate(dateFormat, Long.parseLong(serverTime));
		}
		holder.ambitus_tv1.setText(bean.getNick());
		holder.ambitus_tv2.setText(bean.getOrderName());
		holder.ambitus_tv3.setText(res);
		BitmapUtils mBitmapUtils = BitmapHelper.getBitmapUtils(context);
		mBitmapUtils.display(holder.ambitus_im, bean.getHeadPhoto(),
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						// Once a real bitmap is shown, the transparent background replaces
						// whatever background the image view had from the layout.
						arg0.setImageBitmap(arg2);
						arg0.setBackgroundColor(Color.TRANSPARENT);
					}

					@Override
					public void onLoadFailed(ImageView arg0, String arg1,
							Drawable arg2) {
						// Clears the cache using the bean's head-photo address, which is the same
						// address passed to display above.
						BitmapUtils mBitmapUtils = BitmapHelper
								.getBitmapUtils(context);
						mBitmapUtils.clearCache(bean.getHeadPhoto());
					}
				});

		return view;
	}

	private class ViewHolder {
		private ImageView ambitus_im;
		private TextView ambitus_tv1, ambitus_tv2, ambitus_tv3;
	}
}
