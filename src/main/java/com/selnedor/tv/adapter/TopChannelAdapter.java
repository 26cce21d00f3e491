/*
 * Binds top-level channels to list rows showing the channel name, yellow for the current channel
 * and dark gray for the rest. The host supplies the list and may set the current channel. Rows
 * keep their text view in a ViewHolder tag for reuse.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.tv.model.ChannelModel;
import com.norvatix.app.R;

import java.util.List;

public class TopChannelAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChannelModel> topChannels;

    private ChannelModel curTopChannel;

    public void setCurTopChannel(ChannelModel curTopChannel) {
        this.curTopChannel = curTopChannel;
    }

    public void setTopChannels(List<ChannelModel> channelList) {
        this.topChannels = channelList;
    }

    public TopChannelAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (topChannels != null) ? topChannels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_channel_top_channel_item, null);

            holder = new ViewHolder();
            holder.tvTopChannel = (TextView) convertView.findViewById(R.id.tvTopChannel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelModel topChannel = topChannels.get(position);

        // With no current channel set, the channel of the first row bound becomes current and
        // stays current until setCurTopChannel is called. That row is usually at position 0, but
        // if the first bind is for position 4, channel 4 is highlighted.
        if (curTopChannel == null) {
            curTopChannel = topChannels.get(position);
        }

        holder.tvTopChannel.setText(topChannel.getName());
        // Channels are matched by their getId values rather than as the same object.
        if (curTopChannel.getId() == topChannel.getId()) {
            holder.tvTopChannel.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
        } else {
            holder.tvTopChannel.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView tvTopChannel;
    }
}
