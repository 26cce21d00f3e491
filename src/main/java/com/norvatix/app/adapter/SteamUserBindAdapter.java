/*
 * Shows bound accounts as a strip of round avatars. An entry whose getDota2Id is -1 is drawn as an
 * add icon instead of a photo. The constructor converts the 10 dp and 5 dp margins to pixels once,
 * and getView picks left and right margins from the row position so the outer items get wider
 * spacing.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.welvivio.app.utils.DensityUtil;
import com.norvatix.app.R;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.CircleImageView;

import java.util.List;

public class SteamUserBindAdapter extends BaseAdapter {

    private AppContext appContext;
    private List<SteamUser> users;
    private int dp10;
    private int dp5;

    public SteamUserBindAdapter(AppContext appContext) {
        this.appContext = appContext;
        // Converting here keeps the dp-to-pixel step out of every getView call.
        dp10 = DensityUtil.dip2px(appContext, 10);
        dp5 = DensityUtil.dip2px(appContext, 5);
    }

    public void setUsers(List<SteamUser> users){
        this.users=users;
    }


    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(appContext).inflate(R.layout.page_user_steam_user_item, null);
            holder = new ViewHolder();
            holder.civUser = (CircleImageView) convertView.findViewById(R.id.civSteamUser);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SteamUser user = users.get(position);
        // An id of -1 marks the add slot: no border and icon_add. Any other id gets a black border
        // of width 1 and the user's logo, with mine_photo as the placeholder.
        if(user.getDota2Id()!=-1){
            // Border color and width are set in both branches because a recycled avatar may still
            // carry the previous row's border.
            holder.civUser.setBorderColor(appContext.getResources().getColor(R.color.color_black));
            holder.civUser.setBorderWidth(1);
            appContext.setImageView(R.drawable.mine_photo, user.getLogo(), holder.civUser);
        } else {
            holder.civUser.setBorderColor(appContext.getResources().getColor(R.color.full_transparent));
            holder.civUser.setBorderWidth(0);
            holder.civUser.setImageResource(R.drawable.icon_add);
        }

        //margin
        LinearLayout.LayoutParams lpCivUser = (LinearLayout.LayoutParams) holder.civUser.getLayoutParams();
        // With 4 users, position 0 gets 10/5, positions 1 and 2 get 5/5, and position 3 gets
        // 10/10. With a single user the position-0 test matches first, so it gets 10/5.
        if (position == 0) {
            lpCivUser.leftMargin = dp10;
            lpCivUser.rightMargin = dp5;
        } else if (position == users.size() - 1) {
            lpCivUser.leftMargin = dp10;
            lpCivUser.rightMargin = dp10;
        } else {
            lpCivUser.leftMargin = dp5;
            lpCivUser.rightMargin = dp5;
        }
        // Assigning the edited params back makes the view apply the new margins.
        holder.civUser.setLayoutParams(lpCivUser);


        return convertView;
    }

    private class ViewHolder {
        private CircleImageView civUser;
    }
}
