/*
 * Binds sub-channels to grid cells that show a logo and a name. The name of the current
 * sub-channel is yellow and the rest are white. The host sets the list and may set the current
 * sub-channel. If none is set, the first bind makes the first list entry current. Cells keep their
 * views in a ViewHolder tag for reuse.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.ChannelModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

public class SubChannelGridViewAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChannelModel> subChannels;

    private ChannelModel curSubChannel;

    public void setCurSubChannel(ChannelModel curSubChannel) {
        this.curSubChannel = curSubChannel;
    }

    public void setSubChannels(List<ChannelModel> subChannels) {
        this.subChannels = subChannels;
    }

    public SubChannelGridViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (subChannels != null) ? subChannels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return subChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_sub_channel_gridview_item, null);

            holder = new ViewHolder();
            holder.ivSubChannel = (ImageView) convertView.findViewById(R.id.ivSubChannel);
            holder.tvSubChannel = (TextView) convertView.findViewById(R.id.tvSubChannel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This default assigns the field itself, so after the first bind the first entry stays
        // current until setCurSubChannel is called again. Index 0 exists here because the host
        // list calls getView only while getCount is above zero.
        if (curSubChannel == null) {
            curSubChannel = subChannels.get(0);
        }

        ChannelModel subChannel = subChannels.get(position);
        ImageUtils.setImage(mContext, holder.ivSubChannel, subChannel.getLogo());
        holder.tvSubChannel.setText(subChannel.getName());
        // The current entry and the row entry are matched by their getId values rather than as the
        // same object, so a different ChannelModel instance with the same id is also highlighted.
        if (curSubChannel.getId() == subChannel.getId()) {
            holder.tvSubChannel.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
        } else {
            holder.tvSubChannel.setTextColor(mContext.getResources().getColor(R.color.color_white));
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivSubChannel;

        private TextView tvSubChannel;
    }
}
