/*
 * Binds a list of SteamUser entries to search-result rows, each showing a round avatar, a nickname
 * and an ID line built from getDota2Id. setUsers supplies the list, and getView inflates each row
 * once, caching its three child views in a ViewHolder stored as the row's tag.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.CircleImageView;

import java.util.List;

public class SteamUserAdapter extends BaseAdapter {

    private AppContext appContext;
    private List<SteamUser> users;

    public SteamUserAdapter(AppContext appContext) {
        this.appContext = appContext;
    }

    public void setUsers(List<SteamUser> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView is not asked for rows before setUsers.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(appContext).inflate(R.layout.page_steam_search_result_item, null);
            holder = new ViewHolder();
            holder.civUser = (CircleImageView) convertView.findViewById(R.id.civSteamUser);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvUserId = (TextView) convertView.findViewById(R.id.tvUserId);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SteamUser user = users.get(position);
        // The avatar is loaded from getLogo through appContext.setImageView, with mine_photo as
        // the placeholder resource.
        appContext.setImageView(R.drawable.mine_photo, user.getLogo(), holder.civUser);

        holder.tvUserName.setText(user.getNick());
        // A Dota2 id of 12345 is shown as "ID：12345".
        holder.tvUserId.setText("ID：" + user.getDota2Id());

        return convertView;
    }

    /**
     * Holds the three bound child views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private CircleImageView civUser;
        private TextView tvUserName;
        private TextView tvUserId;
    }
}
