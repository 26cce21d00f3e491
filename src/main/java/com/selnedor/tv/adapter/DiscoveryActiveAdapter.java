/*
 * Shows ActiveModel items as image-only rows, loading each item's image into the row's single
 * ImageView through ImageUtils. The holder caches that view, so recycled rows only reload the
 * image.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnedor.tv.model.ActiveModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

public class DiscoveryActiveAdapter extends BaseAdapter {

    private Context mContext;
    private List<ActiveModel> actives;

    public void setActives(List<ActiveModel> actives) {
        this.actives = actives;
    }

    public DiscoveryActiveAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception; getItem and getView
        // assume the list is non-null.
        return actives == null ? 0 : actives.size();
    }

    @Override
    public Object getItem(int i) {
        return actives.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_active_listview_item, null);
            holder = new ViewHolder();
            holder.ivActive = (ImageView) convertView.findViewById(R.id.ivActive);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActiveModel active = actives.get(i);
        // This overload is called without a placeholder drawable, unlike the video adapters.
        ImageUtils.setImage(mContext, holder.ivActive, active.getImg());

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivActive;
    }
}
