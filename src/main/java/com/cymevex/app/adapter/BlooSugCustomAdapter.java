/*
 * Binds a list of BloodSugarBean records to rows that show the time, the value in mmol/L, a
 * measurement-type label and a coloured status dot, and it drives a pinned section header. A row
 * shows its group title inline only when its title time differs from the row before it. On each
 * scroll the adapter passes the first visible position to a PinnedHeaderListView.
 * getPinnedHeaderState then reports whether the header is hidden, shown, or pushed up because the
 * next row starts a new group. upDataList replaces the whole backing list.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.bean.BloodSugarBean;
import com.cymevex.app.customview.PinnedHeaderListView;
import com.cymevex.app.utils.CommUtils;
import com.jimi.child.R;

import java.util.List;

public class BlooSugCustomAdapter extends BaseAdapter
        implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private static final String TAG = BlooSugCustomAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Held by reference, not copied; getCount, getItem and the grouping checks all read this list
     * directly.
     */
    private List<BloodSugarBean> mData;
    private LayoutInflater mLayoutInflater;

    /**
     * The inflater is created once from the context and reused for every row inflation.
     */
    public BlooSugCustomAdapter(Context pContext, List<BloodSugarBean> pData) {
        this.mContext = pContext;
        this.mData = pData;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the backing list and notifies, so the list re-queries its count and rebinds visible
     * rows from the new data.
     */
    public void upDataList(List<BloodSugarBean> pBloodData) {
        this.mData = pBloodData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pViewGroup) {
        ViewHolder pViewHolder = null;
        if (pConvertView == null) {
            pConvertView = mLayoutInflater.inflate(R.layout.bloosug_listview_item, null);
            pViewHolder = new ViewHolder();
            pViewHolder.title = (TextView) pConvertView.findViewById(org.platform.R.id.title);
            pViewHolder.mContentTime = (TextView) pConvertView.findViewById(R.id.list_content_time);
            pViewHolder.mContentblopre = (TextView) pConvertView.findViewById(R.id.list_content_blopre);
            pViewHolder.mContenttype = (TextView) pConvertView.findViewById(R.id.list_content_type);
            pViewHolder.mContenticon = (ImageView) pConvertView.findViewById(R.id.list_content_icon);
            pConvertView.setTag(pViewHolder);
        } else {
            pViewHolder = (ViewHolder) pConvertView.getTag();
        }
        BloodSugarBean pBloodBean = (BloodSugarBean) getItem(pPosition);
        if (!TextUtils.isEmpty(pBloodBean.getmContentvalue())) {
            Float.valueOf(pBloodBean.getmContentvalue());
        }
        pViewHolder.mContentTime.setText(pBloodBean.getmContentTime());
        pViewHolder.mContentblopre.setText(pBloodBean.getmContentvalue() + "mmol/L");
        // The result is compared with equals, so it must be non-null: "0" selects the red dot, "1"
        // the dark green dot, and any other value the light green dot.
        String result = CommUtils.judgeBlooSug(pBloodBean.getmContentType(), pBloodBean.getmContentvalue());
        if (result.equals("0")) {
            pViewHolder.mContenticon.setBackgroundResource(R.drawable.result_red_point);
        } else if (result.equals("1")) {
            pViewHolder.mContenticon.setBackgroundResource(R.drawable.result_dark_green_point);
        } else {
            pViewHolder.mContenticon.setBackgroundResource(R.drawable.result_light_green_point);
        }

        // The type must be non-null for the string switch. Codes "1" to "4" set the before/after
        // meal and before/after sleep labels, and any other code leaves a recycled row's previous
        // label text in place.
        switch (pBloodBean.getmContentType()) {
            case "1":
                pViewHolder.mContenttype.setText("餐前");
                break;
            case "2":
                pViewHolder.mContenttype.setText("餐后");
                break;
            case "3":
                pViewHolder.mContenttype.setText("睡前");
                break;
            case "4":
                pViewHolder.mContenttype.setText("睡后");
                break;
        }
        // The title appears only on the first row of each run of equal title times, so consecutive
        // records of one group share one heading.
        if (needTitle(pPosition)) {
            pViewHolder.title.setText(pBloodBean.getmTitleTime());
            pViewHolder.title.setVisibility(TextView.VISIBLE);
        } else {
            pViewHolder.title.setVisibility(TextView.GONE);
        }
        return pConvertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mData.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    /**
     * Forwards only the first visible position so the header can be repositioned; list views of
     * other types are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // header state: 0 hidden, 1 shown, 2 pushed up by the next section
    @Override
    public int getPinnedHeaderState(int position) {
        // An empty list or negative position gives 0 (hidden); otherwise 2 when the following row
        // has a different title, else 1. With titles A,A,B, position 1 gives 2 and position 0
        // gives 1.
        int result = 0;
        if (getCount() == 0 || position < 0) {
            return result;
        }
        if (isMove(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpaha) {
        // getItem indexes the list directly, so position must lie within the current data.
        final BloodSugarBean entity = (BloodSugarBean) getItem(position);
        String title = entity.getmTitleTime();
    }

    /**
     * Position 0 always gets a title; a null bean or null title on either side means no title.
     * With titles A,A,B this yields true, false, true.
     */
    private boolean needTitle(int pPosition) {
        if (pPosition == 0) {
            return true;
        }
        if (pPosition < 0) {
            return false;
        }
        final BloodSugarBean currentEntity = (BloodSugarBean) getItem(pPosition);
        final BloodSugarBean previousEntity = (BloodSugarBean) getItem(pPosition - 1);
        if (null == currentEntity || previousEntity == null) {
            return false;
        }
        String currentstr = currentEntity.getmTitleTime();
        String previousstr = previousEntity.getmTitleTime();
        if (null == previousstr || currentstr == null) {
            return false;
        }
        return !currentstr.equals(previousstr);
    }

    /**
     * The last position returns false because it has no following row; otherwise true only when
     * both titles are non-null and differ.
     */
    private boolean isMove(int pPosition) {
        if (pPosition + 1 >= getCount()) {
            return false;
        }
        final BloodSugarBean currentEntity = (BloodSugarBean) getItem(pPosition);
        final BloodSugarBean nextEntity = (BloodSugarBean) getItem(pPosition + 1);
        if (currentEntity == null || nextEntity == null) {
            return false;
        }
        String currentstr = currentEntity.getmTitleTime();
        String nextstr = nextEntity.getmTitleTime();
        if (currentstr == null || nextstr == null) {
            return false;
        }
        return !currentstr.equals(nextstr);
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    private class ViewHolder {
        TextView title;
        TextView mContentTime;
        TextView mContentblopre;
        TextView mContenttype;
        ImageView mContenticon;
    }
}
