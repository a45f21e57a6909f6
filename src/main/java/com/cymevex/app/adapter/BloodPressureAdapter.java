/*
 * Renders blood pressure records from the inherited mList into four-column table rows showing
 * time, high value, low value and difference. Rows are recycled through a ViewHolder stored in the
 * row's tag.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevex.app.data.BloodPressureBean;
import com.jimi.child.R;

public class BloodPressureAdapter extends ArrayListAdapter<BloodPressureBean> {

    private Context context;

    public BloodPressureAdapter(Context context) {
        super(context);
        // Kept so getView can build a LayoutInflater for new rows.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bloopressure_list, null);
            holder.mTableTv1 = (TextView) convertView.findViewById(R.id.table_tv1);
            holder.mTableTv2 = (TextView) convertView.findViewById(R.id.table_tv2);
            holder.mTableTv3 = (TextView) convertView.findViewById(R.id.table_tv3);
            holder.mTableTv4 = (TextView) convertView.findViewById(R.id.table_tv4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind reads mList at position four times, so position must lie within the list held
        // by ArrayListAdapter.
        holder.mTableTv1.setText(mList.get(position).getTime());
        holder.mTableTv2.setText(mList.get(position).getHigh());
        holder.mTableTv3.setText(mList.get(position).getLow());
        holder.mTableTv4.setText(mList.get(position).getDiffer());
        return convertView;
    }

    /**
     * Holds the four table cells in column order: time, high, low, difference.
     */
    private class ViewHolder {
        private TextView mTableTv1, mTableTv2, mTableTv3, mTableTv4;
    }
}
