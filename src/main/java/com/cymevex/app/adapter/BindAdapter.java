package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.utils.BitmapHelper;
import com.jimi.child.R;

/**
 * Lists the bound family members: head photo, name and number. With isEdit the row's arrow
 * reports the member's account and number to the ConfirmOnClickListener.
 */
public class BindAdapter extends ArrayListAdapter<BindUserBean> {

    private final boolean isEdit;
    onDeleteListener onDel;
    private ConfirmOnClickListener confirm;

    public interface onDeleteListener {
        void notifyDelete(String deleteId, int deletePos);

        void notifyRefresh();
    }

    public interface ConfirmOnClickListener {
        void confirm(String account, String bindPhone);
    }

    public BindAdapter(Context context, boolean isEdit) {
        super(context);
        this.isEdit = isEdit;
    }

    public void setOnDeleteListener(onDeleteListener onDel) {
        this.onDel = onDel;
    }

    public void ConfirmBtnClick(ConfirmOnClickListener confirmOnClickListener) {
        this.confirm = confirmOnClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bind_list, null);
        }
        final BindUserBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.disname_tv)).setText(bean.getBindName());
        ((TextView) convertView.findViewById(R.id.phone_tv)).setText(bean.getBindPhone());
        ImageView head = (ImageView) convertView.findViewById(R.id.leftImgHead);
        if (bean.getHeadPhoto() != null && (bean.getHeadPhoto().toLowerCase().startsWith("http://")
                || bean.getHeadPhoto().toLowerCase().startsWith("https://"))) {
            BitmapHelper.getBitmapUtils(mContext).display(head, bean.getHeadPhoto());
        } else {
            head.setImageResource(R.drawable.unknown_heard);
        }
        View arrow = convertView.findViewById(R.id.arrow);
        arrow.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.confirm(bean.getAccount(), bean.getBindPhone());
            }
        });
        return convertView;
    }
}
