/*
 * Lists family members from a list of string maps, showing each entry's "name" value, and has an
 * edit mode toggled through setButtonVisibility. In edit mode every row shows a delete button and
 * an arrow image that opens AddFamilyActivity; outside edit mode both are hidden. Deleting asks
 * for confirmation through a MyDialog and then removes the entry from the shared list in place
 * before refreshing. The edit flag is read both when rows bind and when a click happens.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.me.AddFamilyActivity;
import com.jimi.child.R;

import java.util.List;
import java.util.Map;

public class FamilyLvAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    Context context;
    /**
     * Replaced by a new dialog on each delete tap.
     */
    private MyDialog mAlertDailog;
    /**
     * 数据
     */
    private List<Map<String, String>> data;
    /**
     * Edit-mode flag; setButtonVisibility changes it and rebinds all rows.
     */
    private boolean isVisiable = false;
    LayoutInflater inflater;

    public FamilyLvAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.family_lv, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A fresh ViewHolder is built and filled by findViewById on every call, so whatever the
        // row's tag holds is replaced before any use.
        holder = new ViewHolder();

        holder.family_lv_im1 = (ImageView) convertView.findViewById(R.id.family_lv_im1);
        holder.family_lv_tv = (TextView) convertView.findViewById(R.id.family_lv_tv);
        holder.family_lv_im2 = (ImageView) convertView.findViewById(R.id.family_lv_im2);
        holder.delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
        holder.family_lv_tv.setText(data.get(position).get("name"));

        setData2UI(holder, position);
        return convertView;
    }

    /**
     * Notifying after the change rebinds every visible row, so button and arrow visibility match
     * the new mode.
     */
    public void setButtonVisibility(boolean isVisiable) {
        this.isVisiable = isVisiable;
        notifyDataSetChanged();
    }

    private void setData2UI(final ViewHolder holder, final int position) {
        holder.family_lv_tv.setText(data.get(position).get("name"));
        if (isVisiable) {
            holder.delete_btn.setVisibility(View.VISIBLE);
            holder.family_lv_im2.setVisibility(View.VISIBLE);
            holder.family_lv_im2.setBackgroundResource(R.drawable.arrow);
        } else {
            holder.delete_btn.setVisibility(View.GONE);
            holder.family_lv_im2.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind, and isVisiable is read at click time, so a mode
        // change after binding still takes effect.
        holder.family_lv_im2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isVisiable) {
                    Intent intent = new Intent(context, AddFamilyActivity.class);
                    context.startActivity(intent);
                } else {
                    holder.family_lv_im2.setBackgroundResource(R.drawable.choose);
                }
            }
        });
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first listener, for the cancel button, does nothing; the second, for the
                // confirm button, performs the removal.
                mAlertDailog = new MyDialog(
                        context,
                        "确定要移除该家庭成员吗？",
                        "取消",
                        "确定", new MyDialog.OnUnbindDialogListener() {
                    @Override
                    public void execute() {
                    }
                }, new MyDialog.OnUnbindDialogListener() {
                    @Override
                    public void execute() {
                        // Uses the position captured at bind time and mutates the list passed to
                        // the constructor, so the caller's list shrinks too; notifying rebinds
                        // rows so each captured position is refreshed.
                        data.remove(position);
                        notifyDataSetChanged();
                    }
                });
                mAlertDailog.show();
            }
        });
    }

    private class ViewHolder {
        /**
         * 存放控件id
         */
        private ImageView family_lv_im1;
        private TextView family_lv_tv;
        private ImageView family_lv_im2;
        private Button delete_btn;
    }

}
