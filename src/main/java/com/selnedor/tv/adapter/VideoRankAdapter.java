/*
 * Binds a ranked list of videos to rows showing the cover, duration, title, play count and poster
 * name. Rank follows list order. The first three rows also show a numbered badge, each with its
 * own background colour, and lower rows hide the badge. Rows keep their views in a ViewHolder tag
 * so recycled rows skip the view lookups.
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

public class VideoRankAdapter extends BaseAdapter {

    private Context mContext;

    private List<VideoSummaryModel> videos;

    public void setVideos(List<VideoSummaryModel> videos) {
        this.videos = videos;
    }

    public VideoRankAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return (videos != null) ? videos.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_video_rank_listview_item, null);

            holder = new ViewHolder();
            holder.layoutRank = convertView.findViewById(R.id.layoutRank);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tvPlayCount);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoSummaryModel video = videos.get(position);
        // Position is zero-based, so the badge number is position plus one. Position 0 shows "1"
        // on color_video_rank_1, position 2 shows "3" on color_video_rank_3, and position 3 takes
        // the else branch.
        if (position < 3) {
            holder.layoutRank.setVisibility(View.VISIBLE);
            // Concatenating the empty string turns the number into text. The addition runs first,
            // left to right, so position 1 yields "2" and not "11".
            holder.tvRank.setText(position + 1 + "");
            switch (position) {
                case 0:
                    holder.layoutRank.setBackgroundResource(R.color.color_video_rank_1);
                    break;
                case 1:
                    holder.layoutRank.setBackgroundResource(R.color.color_video_rank_2);
                    break;
                case 2:
                    holder.layoutRank.setBackgroundResource(R.color.color_video_rank_3);
                    break;
            }
        } else {
            // This branch is needed because a recycled row that last held a top-three video would
            // otherwise keep its badge.
            holder.layoutRank.setVisibility(View.GONE);
        }
        // ImageUtils.setImage is given a placeholder drawable for the cover.
        ImageUtils.setImage(mContext, holder.ivVideo, video.getImg(), R.drawable.icon_placeholder_horizontal);
        holder.tvDuration.setText(video.getDuration());
        holder.tvTitle.setText(video.getTitle());
        holder.tvPlayCount.setText(video.getPlayCount());
        holder.tvAuthor.setText(video.getPosterName());

        return convertView;
    }

    private static class ViewHolder {
        private View layoutRank;

        private TextView tvRank;

        private ImageView ivVideo;

        private TextView tvDuration;

        private TextView tvTitle;

        private TextView tvPlayCount;

        private TextView tvAuthor;
    }
}
