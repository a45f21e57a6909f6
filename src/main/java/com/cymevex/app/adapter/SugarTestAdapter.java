/*
 * Renders each SugarTestBean in the adapter's list as one row of a two-column table, with its time
 * in the first cell and its heart number in the second. Rows are inflated once and then reused:
 * the ViewHolder kept in the view's tag holds both TextView lookups, so a recycled row only needs
 * its text reset.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevex.app.data.SugarTestBean;
import com.jimi.child.R;

public class SugarTestAdapter extends ArrayListAdapter<SugarTestBean>{

    private Context context;

    public SugarTestAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        ViewHolder viewholder;
        // A null view means there is no recycled row, so the layout is inflated and both cells are
        // looked up once.
        if (view==null){
            viewholder=new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sugartest_list,null);
            viewholder.mTableTv1 = (TextView) view.findViewById(R.id.table_tv1);
            viewholder.mTableTv2 = (TextView) view.findViewById(R.id.table_tv2);
            view.setTag(viewholder);
        } else {
            viewholder= (ViewHolder) view.getTag();
        }
        // Both cells are set on every call, because a reused row still shows its previous item's
        // text.
        viewholder.mTableTv1.setText(mList.get(i).getTime());
        viewholder.mTableTv2.setText(mList.get(i).getHeartNum());
        return view;
    }

    private class ViewHolder{
        private TextView mTableTv1;
        private TextView mTableTv2;
    }
}
