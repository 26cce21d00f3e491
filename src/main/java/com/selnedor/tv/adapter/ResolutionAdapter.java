/*
 * Builds the rows of a popup list of resolution values, where each row shows the full label that
 * ResolutionUtils gives for its value. The host passes the values through setResolutions and may
 * record the selected value with setCurrentResolution. getView reads both fields on each bind, so
 * a change shows only after the host list redraws. Each row keeps its views in a ViewHolder stored
 * as the row's tag, so recycled rows skip the view lookups.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.tv.utils.ResolutionUtils;
import com.norvatix.app.R;

import java.util.List;

public class ResolutionAdapter extends BaseAdapter {

    private Context mContext;

    private List<String> resolutions;

    private String currentResolution;

    public void setResolutions(List<String> resolutions) {
        this.resolutions = resolutions;
    }

    public void setCurrentResolution(String currentResolution) {
        this.currentResolution = currentResolution;
    }

    public String getCurrentResolution() {
        return currentResolution;
    }

    public ResolutionAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host list binds no rows until setResolutions is
        // called.
        return (resolutions == null) ? 0 : resolutions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_video_play_resolution_item, null);

            holder = new ViewHolder();
            holder.tvResolution = (TextView) convertView.findViewById(R.id.tvResolution);
            holder.splitView = convertView.findViewById(R.id.videoDivider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String resolution = resolutions.get(position);
        holder.tvResolution.setText(ResolutionUtils.getFullLabelByValue(resolution));
        // The row value is compared with equals against the stored current value, so a null
        // current value matches no row.
        if (resolution.equals(currentResolution)) {
            holder.tvResolution.setTextColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.tvResolution.setTextColor(mContext.getResources().getColor(R.color.color_white));
        }

        // The divider is hidden only under the last row. With three values, positions 0 and 1 show
        // it and position 2 does not. The VISIBLE branch is needed because a recycled row may have
        // had its divider hidden.
        if (position == resolutions.size() - 1) {
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.splitView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvResolution;

        View splitView;
    }
}
