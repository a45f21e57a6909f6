/*
 * Backs a list of users with UserInfoView rows and can filter them by a substring of the account.
 * originalData holds the full list and userListData holds the list on screen. Both start as the
 * same list, and notifyDataSetChanged(List) resets both. The filter reads originalData on a worker
 * thread and publishResults swaps in the matched list, so an empty query restores every user.
 */
package com.zalnolio.c2c.ui.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zalnolio.c2c.net.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter implements Filterable {

    List<UserInfo> userListData;
    List<UserInfo> originalData;
    private final UserInfoView.OnUserInfoViewListener listener;

    public UserListAdapter(List<UserInfo> userListData, UserInfoView.OnUserInfoViewListener listener) {
        this.userListData = userListData;
        this.originalData = userListData;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return userListData == null ? 0 : userListData.size();
    }

    @Override
    public Object getItem(int position) {
        return userListData == null ? null : userListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever filtering reorders or removes rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and setData rebinds the name, portrait and listener on each call.
        if (convertView == null) {
            convertView = new UserInfoView(parent.getContext());
        }
        UserInfo userInfo = userListData.get(position);
        ((UserInfoView) convertView).setData(userInfo, listener);
        return convertView;
    }

    /**
     * Both lists point to the new data, so any active filter result is dropped.
     */
    public void notifyDataSetChanged(List<UserInfo> userListData) {
        this.userListData = userListData;
        this.originalData = userListData;
        this.notifyDataSetChanged();
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new UserFilter();
        }
        return mFilter;
    }

    UserFilter                mFilter;

    class UserFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            Log.d("filter", "CharSequence === " + charSequence);
            FilterResults result = new FilterResults();
            List<UserInfo> list ;
            if (TextUtils.isEmpty(charSequence)) {
                list = originalData;
            } else {
                list = new ArrayList<UserInfo>();
                for(UserInfo userInfo : originalData){
                    // This is a case-sensitive substring match: the query "ab" matches "xaby" but
                    // not "XABY". getAccount must not return null.
                    if(userInfo.getAccount().contains(charSequence)){
                        list.add(userInfo);
                    }
                }
            }
            Log.d("filter", "list === " + list);
            result.values = list;
            result.count = list.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            userListData = (List<UserInfo>) filterResults.values;
            Log.d("filter", "userListData === " + userListData);
            // An empty result invalidates the data set instead of notifying a change.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
