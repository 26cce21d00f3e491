/*
 * Binds subscription feed videos to list rows showing the poster's avatar and name, the publish
 * time, the title and the cover image. Tapping the cover opens NewVideoDetailActivity for that
 * video as a non-live item. Tapping the more icon goes to a listener supplied by the host. Both
 * clicks read ids from view tags that are refreshed on each bind, because the listeners are
 * attached only once per inflated row.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.model.VideoSummaryModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.widget.CircleImageView;
import com.norvatix.app.R;

import java.util.List;

public class SubscribeVideoAdapter extends BaseAdapter {

    private Context mContext;

    private List<VideoSummaryModel> videos;

    /**
     * This listener is attached to each row's more icon when the row is inflated, so it must be
     * set before the list first draws. A later call reaches only rows inflated after it. The
     * clicked view's tag holds the poster id of that row's video.
     */
    private View.OnClickListener onMenuShownListener;

    public void setOnMenuShownListener(View.OnClickListener onMenuShownListener) {
        this.onMenuShownListener = onMenuShownListener;
    }

    public void setVideos(List<VideoSummaryModel> videos) {
        this.videos = videos;
    }

    public SubscribeVideoAdapter(Context context) {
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
        final VideoSummaryModel video = videos.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_subscribe_video_listview_item, null);

            holder = new ViewHolder();
            holder.civAuthor = (CircleImageView) convertView.findViewById(R.id.civAuthor);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            holder.ivMore.setOnClickListener(onMenuShownListener);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.civVideo = (CircleImageView) convertView.findViewById(R.id.civVideo);
            holder.civVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast unboxes the video id that was stored as this view's tag during
                    // binding.
                    int videoId = (int) v.getTag();

                    Intent intent = new Intent(mContext, NewVideoDetailActivity.class);
                    intent.putExtra("videoId", videoId);
                    intent.putExtra("isLive", false);
                    mContext.startActivity(intent);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows must carry the ids of the video they now show
        holder.ivMore.setTag(video.getPosterId());
        holder.civVideo.setTag(video.getId());

        // Both image loads pass a placeholder drawable to ImageUtils.setImage, one for the avatar
        // and one for the cover.
        ImageUtils.setImage(mContext, holder.civAuthor, video.getPosterLogo(), R.drawable.icon_user_portrait_placeholder);
        holder.tvAuthor.setText(video.getPosterName());
        holder.tvTime.setText(video.getPubShortTime());
        holder.tvTitle.setText(video.getTitle());
        ImageUtils.setImage(mContext, holder.civVideo, video.getImg(), R.drawable.icon_placeholder_horizontal);

        return convertView;
    }

    private static class ViewHolder {
        private CircleImageView civAuthor;

        private TextView tvAuthor;

        private TextView tvTime;

        private ImageView ivMore;

        private TextView tvTitle;

        private CircleImageView civVideo;
    }
}
