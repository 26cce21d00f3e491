/*
 * Draws a list of top-level channels with one row highlighted. current holds the highlighted
 * position: that row gets blue text and a visible highlight view, and every other row gets
 * middle-gray text and an invisible one. setChannels and setCurrent only store values, and rows
 * change once the hosting view redraws them.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.TopChannel;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class TopChannelAdapter extends BaseAdapter {

    private AppContext appContext;
    private List<TopChannel> channels;

    /**
     * Defaults to 0, so the first row is highlighted until setCurrent is called.
     */
    private int current;


    public TopChannelAdapter(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return channels != null && channels.size() > 0 ? channels.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; other positions are not range-checked.
        return channels != null && channels.size() > 0 ? channels.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(appContext).inflate(R.layout.page_top_channel_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.topChannelItemContainer = view.findViewById(R.id.topChannelItemContainer);
            viewHolder.tvTopChannel = (TextView) view.findViewById(R.id.tvTopChannel);
            viewHolder.viewHighlight = view.findViewById(R.id.viewHighlight);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Reads channels directly, relying on getCount having kept positions inside the list.
        viewHolder.tvTopChannel.setText(channels.get(pos).getName());

        //设置高亮
        if(current==pos){
            // With current 2, the third row is drawn blue with its highlight shown.
            viewHolder.tvTopChannel.setTextColor(appContext.getResources().getColor(R.color.color_blue));
            viewHolder.viewHighlight.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTopChannel.setTextColor(appContext.getResources().getColor(R.color.color_middle_gray));
            // INVISIBLE keeps the highlight's space, so rows keep the same height whether selected
            // or not.
            viewHolder.viewHighlight.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        // No range check; a value outside the list's positions leaves every row unhighlighted.
        this.current = current;
    }

    private class ViewHolder {
        View topChannelItemContainer;
        TextView tvTopChannel;
        View viewHighlight;//高亮
    }

    public List<TopChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<TopChannel> channels) {
        this.channels = channels;
    }

}
