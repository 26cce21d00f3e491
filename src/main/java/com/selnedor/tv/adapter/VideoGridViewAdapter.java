/*
 * Adapter that fills a grid's cells from a list of video summaries given through setVideos. The
 * grid asks getCount first and then getView for each cell it shows. getView inflates a cell only
 * when no recycled view is passed, stores its four child views in a ViewHolder tag, and on later
 * calls reuses that holder. It then loads the cover image and sets the duration, title and poster
 * text.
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

/**
 * Video cells: cover with duration, title and poster name.
 */
public class VideoGridViewAdapter extends BaseAdapter {

    private Context mContext;

    private List<VideoSummaryModel> videos;

    /**
     * The list is kept as given, not copied; the grid shows the new list only after
     * notifyDataSetChanged is called.
     */
    public void setVideos(List<VideoSummaryModel> videos) {
        this.videos = videos;
    }

    public VideoGridViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid calls neither getView nor getItem before
        // setVideos.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder from an earlier inflate, so no lookup by id
        // is needed.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_video_gridview_item, null);
            holder = new ViewHolder();
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoSummaryModel video = videos.get(position);
        // When the image url is empty, the horizontal placeholder is shown instead.
        ImageUtils.setImage(mContext, holder.ivVideo, video.getImg(), R.drawable.icon_placeholder_horizontal);
        holder.tvDuration.setText(video.getDuration());
        holder.tvTitle.setText(video.getTitle());
        holder.tvAuthor.setText(video.getPosterName());

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivVideo;
        TextView tvDuration;
        TextView tvTitle;
        TextView tvAuthor;
    }
}
