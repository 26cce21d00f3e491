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

/**
 * Grid of the home page's top channels, logo over name; the "show all" cell has no logo.
 */
public class HomeTopChannelAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChannelModel> channels;

    public void setChannels(List<ChannelModel> channels) {
        this.channels = channels;
    }

    public HomeTopChannelAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_sub_channel_gridview_item, null);
            holder = new ViewHolder();
            holder.ivChannel = (ImageView) convertView.findViewById(R.id.ivSubChannel);
            holder.tvChannel = (TextView) convertView.findViewById(R.id.tvSubChannel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelModel channel = channels.get(position);
        ImageUtils.setImage(mContext, holder.ivChannel, channel.getLogo(), R.drawable.icon_game_type_logo_placeholder);
        holder.tvChannel.setText(channel.getName());

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivChannel;
        TextView tvChannel;
    }
}
