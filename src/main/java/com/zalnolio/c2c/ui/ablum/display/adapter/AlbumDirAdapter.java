/*
 * Binds a list of ImageFloder folders to list rows. Each row shows the folder's name, its first
 * image and its item count. Rows are created or reused through AlbumViewHolder.get with the layout
 * id given at construction.
 */
package com.zalnolio.c2c.ui.ablum.display.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.ui.ablum.display.bean.ImageFloder;

import java.util.List;

/**
 * @ClassName: AlbumDirAdapter.java
 * @Description: 文件夹视图的Adapter
 */
public class AlbumDirAdapter extends BaseAdapter {

    public interface UpdateCallback {
        void update();

        void onAlreadyMaxSize();
    }

    private Context mContext;

    private List<ImageFloder> mDatas;
    private final int mItemLayoutId;

    /**
     * The list is kept by reference, not copied, so getCount and getItem always read the caller's
     * current contents.
     */
    public AlbumDirAdapter(Context context, List<ImageFloder> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ImageFloder getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder helper = getViewHolder(position, convertView, parent);
        ImageFloder item = getItem(position);
        helper.setText(R.id.tv_dir_name, item.getName());
        helper.setImageByUrl(R.id.iv_dir_image, item.getFirstImagePath());
        // Appending "" turns the int count into a String before it is passed to setText.
        helper.setText(R.id.tv_dir_count, item.getCount() + "");
        return helper.getConvertView();

    }

    private AlbumViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        // Passes the convertView it was given, so AlbumViewHolder.get can reuse a recycled row
        // instead of inflating the layout again.
        return AlbumViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

}
