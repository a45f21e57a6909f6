/*
 * Shows the image file names of one directory in a grid and tracks which ones the user has picked.
 * Each cell loads dirPath + "/" + name. A click on the image toggles that full path in
 * mSelectedImage, swapping the check icon and tinting the image. Once the limit from
 * setMaxSelectedSize is reached, a new pick is refused and the callback gets onAlreadyMaxSize
 * instead of update. Views are recycled, so getView resets the placeholder, icon and tint before
 * reapplying the selected look.
 */
package com.zalnolio.c2c.ui.ablum.display.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnolio.c2c.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AlbumPicAdapter.java
 * @Description: 显示相册下的图片的Adapter
 */

public class AlbumPicAdapter extends BaseAdapter {

    public interface UpdateCallback {
        void update();

        void onAlreadyMaxSize();
    }

    protected UpdateCallback callback;
    /**
     * Holds full paths (directory, "/", file name), not the bare names in mDatas; it is public so
     * callers can read the picks.
     */
    public List<String> mSelectedImage = new ArrayList<String>();

    private String mDirPath;
    protected Context mContext;
    protected List<String> mDatas;
    /**
     * -1 means no limit; any other value caps how many paths mSelectedImage may hold.
     */
    private int maxSize = -1;
    protected final int mItemLayoutId;

    public AlbumPicAdapter(Context context, List<String> mDatas, int itemLayoutId,
            String dirPath, UpdateCallback callback) {
        this.mDirPath = dirPath;
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.callback = callback;
    }

    /**
     * Takes effect on the next click; paths already selected are not trimmed if the new limit is
     * lower.
     */
    public void setMaxSelectedSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder helper = getViewHolder(position, convertView, parent);
        final String item = getItem(position);
        final ImageView mImageView = (ImageView) helper.getView(R.id.iv_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.ib_select);
        // Reset to the unselected look first, because a recycled view may still show the icon and
        // tint of another item.
        helper.setImageResource(R.id.iv_image, R.drawable.ic_cc_album_pic_no);
        helper.setImageResource(R.id.ib_select, R.drawable.ic_cc_album_pic_unselected);
        helper.setImageByUrl(R.id.iv_image, mDirPath + "/" + item);
        mImageView.setColorFilter(null);
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check uses the full path, matching the form stored in mSelectedImage.
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.ic_cc_album_pic_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    // Adds only while fewer than maxSize paths are held, e.g. with maxSize 3 and 3
                    // already selected, 3 > 3 fails and the click is refused.
                    if ((maxSize == -1 || maxSize > mSelectedImage.size())) {
                        mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.ic_cc_album_pic_selected);
                        // A semi-transparent black tint darkens picked images.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        if (callback != null) {
                            callback.onAlreadyMaxSize();
                        }
                        // Returns early, so update() is not called when the selection did not
                        // change.
                        return;
                    }
                }
                // Runs after both an add and a remove, so the caller can refresh counts either
                // way.
                if (callback != null) {
                    callback.update();
                }
            }
        });
        // Reapplies the selected look after the reset above, so an item scrolled back into view
        // keeps its tint and icon.
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.ic_cc_album_pic_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
        return helper.getConvertView();

    }

    private AlbumViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return AlbumViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }
}
