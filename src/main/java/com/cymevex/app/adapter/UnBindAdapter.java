/*
 * Shows pending family-binding requests from a list of BindUserBean, one row per entry, and picks
 * for each row whether the current user is the waiting applicant (cancel button) or the one being
 * asked (agree button). Both buttons report to the same ConfirmOnClickListener, which is
 * registered through ConfirmBtnClick, passing the row's account, bind phone and bind ID with a
 * flag that tells agree from cancel. That listener has to be set before any button is pressed.
 * Head photos whose address starts with http or https are loaded through BitmapHelper's bitmap
 * utilities; any other value shows a default image.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class UnBindAdapter extends ArrayListAdapter<BindUserBean> {

    Context context;
    private String bindPhone;
    private boolean isNotifiIncoming;
    private boolean isRequestBind;
    private boolean isEdit;
    private BindUserBean list[];

    onDeleteListener onDel;

    public void setOnDeleteListener(onDeleteListener onDel) {
        this.onDel = onDel;
    }

    /**
     * Callback for deleting the entry with the given ID at the given list position, and for asking
     * for a refresh.
     */
    public interface onDeleteListener {
        void notifyDelete(String deleteId, int deletePos);

        void notifyRefresh();

    }

    public UnBindAdapter(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ViewHolder holder;
        View v = convertView;

        // A null convertView means no row is available to recycle, so the layout is inflated and
        // every child view is looked up once and cached in the tag.
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.item_unbind_list, null);

            holder = new ViewHolder();

            holder.nameTV = (TextView) v.findViewById(R.id.disname_tv);
            holder.cancelbtn = (Button) v.findViewById(R.id.cancel_btn);
            holder.agreeBtn = (Button) v.findViewById(R.id.agree_btn);
            holder.hintBindTV = (TextView) v.findViewById(R.id.hint_bind_tv);
            holder.bindItem = (RelativeLayout) v.findViewById(R.id.item_bind);
            holder.headImage = (ImageView) v.findViewById(R.id.leftImgHead);
            holder.arrow = (ImageView) v.findViewById(R.id.arrow);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        // The state comes from comparing the logged-in user's stored ID with the entry's applicant
        // ID while bind status is "0". If they are equal, this user sent the request and can
        // cancel it. If they differ, the request came from the other side and can be agreed to.
        if (PreferenceUtil.getId(mContext).equals(mList.get(position).getApply_id()) && mList.get(position).getBindStatus().equals("0")) {
            holder.cancelbtn.setVisibility(View.VISIBLE);
            holder.agreeBtn.setVisibility(View.GONE);
            holder.hintBindTV.setText("等待对方绑定中");
            holder.nameTV.setText(mList.get(position).getBindName());
        } else if (!PreferenceUtil.getId(mContext).equals(mList.get(position).getApply_id()) && mList.get(position).getBindStatus().equals("0")) {
            // Incoming requests show the requester's account rather than the bind name.
            holder.nameTV.setText(mList.get(position).getAccount());
            holder.agreeBtn.setVisibility(View.VISIBLE);
            holder.cancelbtn.setVisibility(View.GONE);
            holder.hintBindTV.setText("请求与你绑定成为家庭成员");
        }
        // When bind status is anything other than "0", neither branch above runs, so a reused row
        // keeps the buttons and text it was given for its earlier entry.
        holder.headImage.setVisibility(View.VISIBLE);

        // Listeners are attached again on every call, so each click uses this call's position and
        // not that of the entry the view was first built for.
        holder.agreeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true marks agreement; the cancel button below passes false with the same three
                // values.
                confirm.confirm(mList.get(position).getAccount(), mList.get(position).getBindPhone(), mList.get(position).getBindID(), true);
            }
        });

        //取消绑定
        holder.cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirm.confirm(mList.get(position).getAccount(), mList.get(position).getBindPhone(), mList.get(position).getBindID(), false);

            }
        });

        Log.d("ygl", "mList.get(position).getHeadPhoto() +++++==" + mList.get(position).getHeadPhoto());
        //显示图片
        if (mList.get(position).getHeadPhoto().toLowerCase().startsWith("http://")
                || mList.get(position).getHeadPhoto().toLowerCase().startsWith("https://")) {
            BitmapHelper.getBitmapUtils(context).display(
                    holder.headImage,
                    mList.get(position).getHeadPhoto(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri,
                                                    Bitmap bitmap, BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri,
                                                 Drawable drawable) {
                            // On a failed load, any cached bitmap for this photo address is
                            // cleared.
                            BitmapHelper.getBitmapUtils(context).clearCache(mList.get(position).getHeadPhoto());
                        }
                    });
        } else {
            holder.headImage.setImageResource(R.drawable.unknown_heard);
        }
        Log.d("ygl", "ParentID" + PreferenceUtil.getParentID(mContext));
        Log.d("ygl", "getBindID" + mList.get(position).getBindID());

        return v;
    }

    /**
     * Registers the receiver for agree and cancel clicks and replaces any earlier one.
     */
    public void ConfirmBtnClick(ConfirmOnClickListener comfirmOnClickListener) {
        this.confirm = comfirmOnClickListener;
    }

    private ConfirmOnClickListener confirm;

    /**
     * Receives a row's account, bind phone and bind ID, with isAgree set to true by the agree
     * button and false by the cancel button.
     */
    public interface ConfirmOnClickListener {
        void confirm(String account, String bindPhone, String bindId, Boolean isAgree);
    }


    /**
     * Holds the row's views, found once at inflation, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameTV;// 绑定设备名
        Button cancelbtn;// 取消绑定
        Button agreeBtn;// 同意绑定
        TextView hintBindTV;// 绑定提示
        RelativeLayout bindItem; // Relative布局
        ImageView headImage;// 头像
        ImageView arrow;// 向右的箭头
    }

}
