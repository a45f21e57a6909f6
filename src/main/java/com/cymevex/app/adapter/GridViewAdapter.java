/*
 * Builds a grid of function tiles from FuctionData items. A tile with a title loads its image by
 * URL through Universal Image Loader; a drawable chosen by type key, or a default portrait, stands
 * in for empty or failed URLs. A tile without a title takes its text and image from resource ids.
 * A list of type keys decides which tiles show a red dot. UpDateGridView replaces the data and
 * that key list together, and the type-key-to-drawable map is built on the first bind.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.FuctionData;
import com.cymevex.app.utils.AsyncImageLoader;
import com.jimi.child.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    WindowManager wm;
    private List<FuctionData> fuctiondatas = new ArrayList<FuctionData>();
    public AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    /**
     * Null leaves red dot visibility untouched in getView; an empty list hides the dot on every
     * tile.
     */
    private ArrayList<String> fuctionRedPointName;
    /**
     * Type key to placeholder drawable id; filled by setmap on the first getView.
     */
    private Map<String, Integer> map;
    private ArrayList<BadgeView> badgeViewList = new ArrayList<BadgeView>();

    /**
     * Leaves the context and inflater null, so getView needs an instance built by one of the other
     * constructors.
     */
    public GridViewAdapter() {
    }


    /**
     * Leaves fuctionRedPointName null, so getView does not change red dot visibility.
     */
    public GridViewAdapter(List<FuctionData> fuctiondatas, Context context) {
        this.fuctiondatas = fuctiondatas;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public GridViewAdapter(List<FuctionData> fuctiondatas, ArrayList<String> fuctionRedPointName, Context context) {
        this.fuctiondatas = fuctiondatas;
        this.fuctionRedPointName = fuctionRedPointName;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    /**
     * Both lists are swapped before a single notify, so the tiles and their red dots rebind
     * together.
     */
    public void UpDateGridView(List<FuctionData> fuctiondatas, ArrayList<String> fuctionRedPointName) {
        this.fuctiondatas = fuctiondatas;
        this.fuctionRedPointName = fuctionRedPointName;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return fuctiondatas.size();
    }

    @Override
    public Object getItem(int position) {
        return fuctiondatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns at once when no badges are held; otherwise position must be within badgeViewList.
     */
    public void setBadgeView(int position) {
        if (badgeViewList == null || badgeViewList.size() == 0) {
            return;
        }
        BadgeView mBadgeView = badgeViewList.get(position);
        mBadgeView.show();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.funcktions, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.titleName);
            holder.image = (ImageView) convertView.findViewById(R.id.imageButton);
            holder.imageRed = (ImageView) convertView.findViewById(R.id.imageRed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The map is built once on first bind and then reused for later placeholder lookups.
        if (map == null) {
            setmap();
        }
        String titles = fuctiondatas.get(position).getTitle();
        if (!TextUtils.isEmpty(titles)) {
            holder.title.setText(titles);
            String Imageurl = fuctiondatas.get(position).getImageUrl();
            // An empty URL becomes "", so the showImageForEmptyUri placeholder from optionsSetting
            // is shown.
            if (TextUtils.isEmpty(Imageurl)) {
                Imageurl = "";
            }
            map.keySet();
            String typekey = fuctiondatas.get(position).getTypeKey();
            Drawable pDrawable = null;
            // Type keys absent from the map leave pDrawable null, and optionsSetting falls back to
            // the default portrait.
            if (map.keySet().contains(typekey)) {
                pDrawable = mContext.getResources().getDrawable(map.get(typekey));
            }
            ImageLoader.getInstance().displayImage(Imageurl, holder.image, optionsSetting(pDrawable));
            // The keyed tag is stored apart from the ViewHolder tag, so both survive on the same
            // row view.
            convertView.setTag(R.string.remote_gridview_item_tag, titles);
        } else {
            holder.title.setText(fuctiondatas.get(position).getTitleId());
            // Cancelling stops a pending URL load on a recycled view from overwriting the resource
            // image; clearing the drawable lets the background resource show.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundResource(fuctiondatas.get(position).getImageId());
            // The title id is resolved to text so both branches store a string under the same tag
            // key.
            convertView.setTag(R.string.remote_gridview_item_tag, mContext.getString(fuctiondatas.get(position).getTitleId()));
        }
        //小红点
        if (fuctionRedPointName == null) {
        } else {
            if (fuctionRedPointName.size() == 0) {
                holder.imageRed.setVisibility(View.GONE);
            } else {
                // Returns as soon as the tile's type key matches, with the dot visible; each
                // non-match hides it, and a null key leaves it unchanged. With keys
                // ["SOS","clock"] and a "clock" tile: i=0 hides the dot, i=1 shows it and returns.
                for (int i = 0; i < fuctionRedPointName.size(); i++) {
                    String pTypeKey = fuctiondatas.get(position).getTypeKey();
                    if (fuctiondatas.get(position).getTypeKey() != null) {
                        if (fuctiondatas.get(position).getTypeKey().equals(fuctionRedPointName.get(i))) {
                            holder.imageRed.setVisibility(View.VISIBLE);
                            return convertView;
                        } else {
                            holder.imageRed.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Resets the badge to empty text, small text size and zero margin, and also stores the window
     * manager.
     */
    private void initBadgeView(BadgeView mBadgeView) {
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mBadgeView.setText("");
        mBadgeView.setTextSize(7);
        mBadgeView.setBadgeMargin(0, 0);

    }

    /**
     * resetViewBeforeLoading clears a recycled view before loading, and RGB_565 uses two bytes per
     * pixel where ARGB_8888 uses four.
     */
    private DisplayImageOptions optionsSetting(Drawable pDrawable) {

        if (pDrawable == null) {
            pDrawable = mContext.getResources().getDrawable(R.drawable.main_portrait_middle);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(pDrawable)
                .showImageOnFail(pDrawable)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }


    private class ViewHolder {
        private TextView title;
        private ImageView image;
        private ImageView imageRed;
    }


    /**
     * Eight type keys get drawables; any other key uses the default portrait placeholder.
     */
    private void setmap() {
        map = new HashMap<>();
        map.put("track", R.drawable.trajectory);
        map.put("avoid_scams", R.drawable.fraud);
        map.put("contacts", R.drawable.phonebook);
        map.put("quick_contact", R.drawable.shortcut_contactor);
        map.put("SOS", R.drawable.sos_contactor);
        map.put("clock", R.drawable.medication_reminder);
        map.put("heart_rate", R.drawable.heart_beat_test);
        map.put("step_counter", R.drawable.pedometer);

    }
}
