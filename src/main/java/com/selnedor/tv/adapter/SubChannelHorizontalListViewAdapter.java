/*
 * RecyclerView adapter that shows sub-channel names in a horizontal strip, yellow for the current
 * sub-channel and dark gray for the others. One click listener is attached when each item view is
 * created. The item's position is stored as the view's tag on every bind, so a click reports where
 * the item sits now. When no current sub-channel has been set, the first bind adopts the first
 * entry.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnedor.tv.model.ChannelModel;
import com.norvatix.app.R;

import java.util.List;

public class SubChannelHorizontalListViewAdapter extends RecyclerView.Adapter<SubChannelHorizontalListViewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context mContext;

    private List<ChannelModel> subChannels;

    private ChannelModel curSubChannel;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSubChannels(List<ChannelModel> subChannels) {
        this.subChannels = subChannels;
    }

    public void setCurSubChannel(ChannelModel curSubChannel) {
        this.curSubChannel = curSubChannel;
    }

    public SubChannelHorizontalListViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public SubChannelHorizontalListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.page_sub_channel_listview_item, viewGroup, false);
        // The handler reads onItemClickListener at click time, so that listener must be set before
        // any item is clicked. The cast unboxes the Integer tag set in onBindViewHolder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                onItemClickListener.onItemClick(v, position);
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The tag is rewritten on every bind because holders are reused for other positions.
        viewHolder.itemView.setTag(Integer.valueOf(position));

        ChannelModel subChannel = subChannels.get(position);

        // This assigns the field, so the first entry stays current until setCurSubChannel changes
        // it.
        if (curSubChannel == null) {
            curSubChannel = subChannels.get(0);
        }

        viewHolder.tvSubChannel.setText(subChannel.getName());
        if (curSubChannel.getId() == subChannel.getId()) {
            viewHolder.tvSubChannel.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
        } else {
            viewHolder.tvSubChannel.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
        }
    }

    @Override
    public int getItemCount() {
        return (subChannels != null) ? subChannels.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubChannel;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSubChannel = (TextView) itemView.findViewById(R.id.tvSubChannel);
        }
    }
}
