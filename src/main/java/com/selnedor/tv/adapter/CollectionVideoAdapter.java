/*
 * Lists collected videos with a thumbnail, duration, title and poster name. Each row's more icon
 * is tagged with its video's id and shares one click listener supplied by the caller. That
 * listener can read the id from the clicked view's tag to know which video the menu is for.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.model.VideoSummaryModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

public class CollectionVideoAdapter extends BaseAdapter {

    private Context mContext;

    private List<VideoSummaryModel> videos;

    /**
     * Read only when a row is inflated, so it must be set before rows are first created; rows
     * inflated earlier keep whatever listener was set at that time.
     */
    private View.OnClickListener onMenuShownListener;

    public void setOnMenuShownListener(View.OnClickListener listener) {
        this.onMenuShownListener = listener;
    }

    public void setVideos(List<VideoSummaryModel> videos) {
        this.videos = videos;
    }

    public CollectionVideoAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return videos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        VideoSummaryModel video = videos.get(i);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_collection_video_listview_item, null);
            holder = new ViewHolder();
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
            holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            // Bound once per inflated row; the tag set on each bind tells the listener which video
            // was clicked.
            holder.ivMore.setOnClickListener(onMenuShownListener);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind, because a recycled row may still carry the previous video's id.
        holder.ivMore.setTag(video.getId());
        // Passes a horizontal placeholder drawable along with the thumbnail address.
        ImageUtils.setImage(mContext, holder.ivVideo, video.getImg(), R.drawable.icon_placeholder_horizontal);
        holder.tvDuration.setText(video.getDuration());
        holder.tvTitle.setText(video.getTitle());
        holder.tvInfo.setText(video.getPosterName());

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivVideo;
        ImageView ivState;
        TextView tvDuration;
        TextView tvTitle;
        TextView tvInfo;
        ImageView ivMore;
    }
}
