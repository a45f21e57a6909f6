/*
 * Shows a member's favourite goods as collect_adapter rows with an image, name, price and
 * selection checkbox, and removes the selected ones on the server. The checkbox is shown only
 * while setCheckBoxVisibility(true) is in effect, and it mirrors each FavGoodsData selected flag.
 * deleteSelected posts the selected goods ids with the member id. FavouriteResponse then drops
 * every item still selected from datas and redraws, while MyError turns Volley failures into
 * toasts.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belmenex.shopwall.data.FavGoodsData;
import com.belmenex.shopwall.utils.ShopWallHttpUtil;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyCollect 数据适配器
 * 
 */
public class CollectAdapter extends BaseAdapter {
	/**
	 * Must not be null: getCount calls isEmpty on it directly, and the constructor stores whatever
	 * is passed.
	 */
	private ArrayList<FavGoodsData> datas;
	private Context context;

	public CollectAdapter(ArrayList<FavGoodsData> datas, Context context) {
		super();
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		if (!datas.isEmpty())
			return datas.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.collect_adapter, null);
			holder.collect_im = (ImageView) view.findViewById(R.id.collect_im);
			holder.collect_tv1 = (TextView) view.findViewById(R.id.collect_tv1);
			holder.collect_tv2 = (TextView) view.findViewById(R.id.collect_tv2);
			holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.collect_tv1.setText(datas.get(position).getGoods().getGoodsName());
		holder.collect_tv2.setText(datas.get(position).getGoods().getPrice()
				+ context.getString(R.string.yuan));
		BitmapUtils mBitmapUtils = BitmapHelper.getBitmapUtils(context);
		mBitmapUtils.display(holder.collect_im, datas.get(position).getGoods().getGoodsImg(),
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						container.setImageBitmap(bitmap);
						container.setBackgroundColor(Color.TRANSPARENT);
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						BitmapUtils mBitmapUtils = BitmapHelper
								.getBitmapUtils(context);
						// Clears the cache for the URL that failed to load, as passed to this callback.
						mBitmapUtils.clearCache(uri);
					}
				});
		// Runs after the text and image are set, so each recycled row also gets the current
		// checkbox visibility and checked state.
		this.setData2UI(holder, position);
		return view;
	}

	/**
	 * Edit-mode flag, read by setData2UI on every bind.
	 */
	private boolean isVisiable;

	public void setCheckBoxVisibility(boolean tage) {
		isVisiable = tage;
		notifyDataSetChanged();
	}

	/**
	 * Only copies the model's selected flag into the checkbox; nothing here writes it back to
	 * favData.
	 */
	private void setData2UI(ViewHolder viewHolder, final int position) {
		FavGoodsData favData = datas.get(position);
		if (isVisiable)
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		else
			viewHolder.checkBox.setVisibility(View.GONE);
		viewHolder.checkBox.setChecked(favData.isSelected());
	}

	/**
	 * Resets the flags without calling notifyDataSetChanged, so visible checkboxes keep their old
	 * state until the next redraw.
	 */
	public void clearSelectStatus() {
		for (FavGoodsData favGoodsData : datas) {
			favGoodsData.setSelected(false);
		}
	}

	public void deleteSelected() {
		// Builds a comma-separated id list; with goods 12 and 30 selected it becomes "12,30". With
		// nothing selected, the request is still sent with an empty goodsIds.
		String ids = "";
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSelected()) {
				if (TextUtils.isEmpty(ids))
					ids = datas.get(i).getGoods().getId();
				else
					ids += "," + datas.get(i).getGoods().getId();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsIds", ids);
		params.put("memberId", PreferenceUtil.getId(context));
		System.out.println("====== " + params.get("goodsIds"));

		ShopWallHttpUtil.addVolComm(context, params);
		// deleteSelected itself leaves datas untouched; rows disappear only when FavouriteResponse
		// receives ret_code "0".
		HttpClientUtil.httpPostForNormal(Constant.ShopConstant.ShopCancelFavoriteURL, params,
				new FavouriteResponse(), new MyError(), "CollectAdapter");
	}

	final class ViewHolder {
		ImageView collect_im;
		TextView collect_tv1, collect_tv2;
		CheckBox checkBox;
	}

	/**
	 * In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first to
	 * get its own message. If the order were swapped, it would show the network_error text
	 * instead.
	 */
	class MyError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the listed Volley error types show a toast; any other error is dropped.
			if (error instanceof NoConnectionError) {
				Toast.makeText(context, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof AuthFailureError) {
				Toast.makeText(context, R.string.authfailure_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ParseError) {
				Toast.makeText(context, R.string.parse_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof NetworkError) {
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof TimeoutError) {
				Toast.makeText(context, R.string.timeout_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the cancel-favourite reply. Only ret_code "0" shows the centred toast and prunes the
	 * list; any other code does nothing. A reply that is not valid JSON or lacks ret_code is
	 * caught and only printed.
	 */
	class FavouriteResponse implements Listener<String> {

		@Override
		public void onResponse(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String ret_code = json.getString("ret_code");
				if ("0".equals(ret_code)) {
					String mString = context.getResources().getString(R.string.production_cancel_favorite);
					Toast toast = Toast.makeText(context, mString, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// Removes items by their selected flag at reply time, not by the ids that were
					// sent, so the selection must stay unchanged while the request is in flight.
					// The iterator is used because removing inside a for-each loop would throw
					// ConcurrentModificationException.
					Iterator<FavGoodsData> iterator = datas.iterator();
					while (iterator.hasNext()) {
						FavGoodsData favGoodsData = iterator.next();
						if(favGoodsData.isSelected()) 
							iterator.remove();
					}
					CollectAdapter.this.notifyDataSetChanged();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
