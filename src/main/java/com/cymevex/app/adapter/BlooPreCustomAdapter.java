package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevex.app.bean.BloodPressureBean;
import com.cymevex.app.customview.PinnedHeaderListView;
import com.jimi.child.R;

import java.util.List;

/**
 * List adapter for blood pressure readings, sectioned by day like BlooSugCustomAdapter: a row
 * shows its day's title when the day differs from the row before.
 */
public class BlooPreCustomAdapter extends BaseAdapter
        implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private final LayoutInflater mLayoutInflater;
    private List<BloodPressureBean> mData;

    public BlooPreCustomAdapter(Context pContext, List<BloodPressureBean> pData) {
        this.mData = pData;
        mLayoutInflater = LayoutInflater.from(pContext);
    }

    public void upDataList(List<BloodPressureBean> pBloodData) {
        this.mData = pBloodData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pViewGroup) {
        if (pConvertView == null) {
            pConvertView = mLayoutInflater.inflate(R.layout.bloosug_listview_item, null);
            pConvertView.findViewById(R.id.list_content_icon).setVisibility(View.GONE);
        }
        BloodPressureBean bean = (BloodPressureBean) getItem(pPosition);
        ((TextView) pConvertView.findViewById(R.id.list_content_time)).setText(bean.getmContentTime());
        ((TextView) pConvertView.findViewById(R.id.list_content_blopre))
                .setText(bean.getmContentHigh() + "/" + bean.getmContentlow() + "mmHg");
        ((TextView) pConvertView.findViewById(R.id.list_content_type)).setText(bean.getmContentheart());
        TextView title = (TextView) pConvertView.findViewById(R.id.title);
        title.setText(bean.getmTitleTime());
        title.setVisibility(isNewDay(pPosition, pPosition - 1) ? View.VISIBLE : View.GONE);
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0 || position < 0) {
            return 0;
        }
        return position + 1 < getCount() && isNewDay(position + 1, position) ? 2 : 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    /** Whether row pPosition starts another day than row pOther; row 0 always does. */
    private boolean isNewDay(int pPosition, int pOther) {
        if (pOther < 0) {
            return true;
        }
        String day = ((BloodPressureBean) getItem(pPosition)).getmTitleTime();
        return day != null && !day.equals(((BloodPressureBean) getItem(pOther)).getmTitleTime());
    }
}
