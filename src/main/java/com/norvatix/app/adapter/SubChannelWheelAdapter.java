/*
 * Feeds sub-channel names into a wheel picker. The base AbstractWheelTextAdapter inflates
 * page_channel_navitem and writes getItemText into its title view; getItem here then recolors that
 * title light blue. setChannels supplies the list.
 */
package com.norvatix.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SubChannel;
import com.norvatix.app.core.AppContext;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 子频道列表适配器
 *
 */
public class SubChannelWheelAdapter extends AbstractWheelTextAdapter {

    private List<SubChannel> channels;
    private AppContext appContext;

    public SubChannelWheelAdapter(AppContext appContext) {
        // The layout and text view ids tell the base class which view to inflate and where to
        // place each item's text.
        super(appContext, R.layout.page_channel_navitem, R.id.channel_game_navitem_title);
        this.appContext=appContext;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView tv = (TextView) view.findViewById(R.id.channel_game_navitem_title);
        // The color is set on every call, including cached views, so every item shows the same
        // light blue.
        tv.setTextColor(appContext.getResources().getColor(R.color.color_light_blue));
        return view;
    }

    @Override
    public int getItemsCount() {
        // A null list gives 0 items, so getItemText is only called once channels is set.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public CharSequence getItemText(int index) {
        return channels.get(index).getName();
    }

    public List<SubChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<SubChannel> channels) {
        this.channels = channels;
    }
}
