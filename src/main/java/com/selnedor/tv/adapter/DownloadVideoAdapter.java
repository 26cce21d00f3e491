/*
 * Shows the download list, where each row displays a video's thumbnail, duration and title, plus
 * either its final size or its progress, speed and total size. State 4 is treated as finished.
 * States 2 and 3 are toggled into each other by tapping the row, which sends the opposite state to
 * DownloadService. Speed is derived from the size and time the row's holder recorded at its
 * previous bind, so it depends on the list being rebound while downloading. The more icon is
 * tagged with the video id for a listener supplied by the caller.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.service.DownloadService;
import com.welvivio.app.utils.ImageUtils;
import com.selnedor.tv.utils.StorageUtils;
import com.norvatix.app.R;

import java.math.BigDecimal;
import java.util.List;

public class DownloadVideoAdapter extends BaseAdapter {

    private Context mContext;

    private List<VideoDownloadModel> videos;

    /**
     * Read only when a row is inflated, so it must be set before the first rows are created.
     */
    private View.OnClickListener onMenuShownListener;

    public void setOnMenuShownListener(View.OnClickListener listener) {
        this.onMenuShownListener = listener;
    }

    public void setVideos(List<VideoDownloadModel> videos) {
        this.videos = videos;
    }

    public DownloadVideoAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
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
        VideoDownloadModel video = videos.get(i);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.page_download_listview_item, null);
            holder = new ViewHolder();
            holder.layoutVideo = convertView.findViewById(R.id.layoutVideo);
            // One listener per inflated row; it reads the position from the view's tag, which each
            // bind updates, so a recycled row acts on its current video.
            holder.layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    VideoDownloadModel download = videos.get(pos);
                    // Taps on rows in any state other than 2, 3 or 4 do nothing.
                    if (download.getState() == 4) {
                        // 已完成，进入详情页
                        Intent intent = new Intent(mContext, NewVideoDetailActivity.class);
                        intent.putExtra("videoId", download.getId());
                        intent.putExtra("isLive", false);
                        mContext.startActivity(intent);
                    }
                    else if (download.getState() == 2) {
                        // 切换下载状态
                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.putExtra(DownloadService.EXTRA_VIDEO_ID, download.getId());
                        // A row in state 2 asks the service for state 3, and a row in state 3 asks
                        // for state 2.
                        intent.putExtra(DownloadService.EXTRA_STATE, 3);
                        mContext.startService(intent);
                    }
                    else if (download.getState() == 3) {
                        // 切换下载状态
                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.putExtra(DownloadService.EXTRA_VIDEO_ID, download.getId());
                        intent.putExtra(DownloadService.EXTRA_STATE, 2);
                        mContext.startService(intent);
                    }
                }
            });
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
            holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
            holder.layoutSpeed = convertView.findViewById(R.id.layoutSpeed);
            holder.tvSpeed = (TextView) convertView.findViewById(R.id.tvSpeed);
            holder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pbPercent);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            holder.ivMore.setOnClickListener(onMenuShownListener);
            // A lastSize of zero marks that no earlier sample exists, which the speed calculation
            // checks.
            holder.lastSize = 0;
            holder.lastTime = 0;
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position, not the id, is stored here because the row click looks the model up in
        // videos.
        holder.layoutVideo.setTag(i);
        holder.ivMore.setTag(video.getId());

        ImageUtils.setImage(mContext, holder.ivVideo, video.getImg(), R.drawable.icon_placeholder_horizontal);
        holder.tvDuration.setText(video.getDuration());
        holder.tvTitle.setText(video.getTitle());

        // Finished rows show only the size, and the holder's samples are left unchanged.
        if (video.getState() == 4) {
            holder.ivState.setVisibility(View.GONE);
            holder.tvSize.setVisibility(View.VISIBLE);
            holder.tvSize.setText("大小：" + StorageUtils.formatSize(video.getFileSize()));
            holder.layoutSpeed.setVisibility(View.GONE);
        }
        else {
            long downloadedSize = video.getDownloadedSize();
            long totalSize = video.getFileSize();
            StringBuilder sb = new StringBuilder();
            // The ratio is rounded to two decimals and scaled to a whole percent; e.g. 1,234 of
            // 5,000 gives 0.2468, then 0.25, then 25. The zero check avoids a NaN or infinite
            // ratio, which would make new BigDecimal throw NumberFormatException.
            int percent = totalSize > 0
                    ? (int)Math.round(new BigDecimal((double)downloadedSize / totalSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100)
                    : 0;
            long speed = 0;
            long currentTime = System.currentTimeMillis();
            // Milliseconds since this holder's last sample. For a fresh holder lastTime is 0, so
            // this value is large, but lastSize being 0 then forces the speed to zero.
            long time = currentTime - holder.lastTime;
            // A speed is computed only in state 2; in state 3 and every other state, speed stays
            // 0.
            if (video.getState() == 3) {
                holder.ivState.setImageResource(R.drawable.icon_download_downloading);
            }
            else if (video.getState() == 2) {
                holder.ivState.setImageResource(R.drawable.icon_download_pause);

                // There is no earlier sample of this video in this holder, or no time has passed,
                // so no speed can be derived.
                if (holder.lastSize == 0 || time <= 0 || !String.valueOf(video.getId()).equals(holder.lastId)) {
                    speed = 0;
                }
                else {
                    // Multiplying before dividing keeps integer precision; e.g. going from
                    // 1,000,000 to 1,500,000 in 2,000 ms gives 500,000 × 1000 / 2000 = 250,000 per
                    // second.
                    speed = (downloadedSize - holder.lastSize) * 1000 / time;
                }

                // A drop in size is shown as zero.
                if (speed < 0) {
                    speed = 0;
                }
            }

            // A zero speed, whether computed or never computed, shows the waiting label instead of
            // a rate.
            if (speed == 0) {
                sb.append("等待中");
            }
            else {
                sb.append(StorageUtils.formatSize(speed)).append("/s");
            }

            sb.append(" 已缓存").append(percent).append("%")
                    .append(" 共").append(StorageUtils.formatSize(video.getFileSize()));

            holder.ivState.setVisibility(View.VISIBLE);
            holder.tvSize.setVisibility(View.GONE);
            holder.layoutSpeed.setVisibility(View.VISIBLE);
            holder.tvSpeed.setText(sb.toString());
            // The percent is multiplied by ten before being set as progress, so 25% sets 250.
            holder.pbPercent.setProgress(percent * 10);
            // Stores this bind's sample, with the video id, so the next bind of the same holder
            // can measure the change.
            holder.lastSize = downloadedSize;
            holder.lastTime = currentTime;
            holder.lastId = String.valueOf(video.getId());
        }

        return convertView;
    }

    private static class ViewHolder {
        View layoutVideo;
        ImageView ivVideo;
        ImageView ivState;
        TextView tvDuration;
        TextView tvTitle;
        TextView tvSize;
        View layoutSpeed;
        TextView tvSpeed;
        ProgressBar pbPercent;
        ImageView ivMore;
        /**
         * Time, size and id of the last unfinished video this holder showed, used for the speed
         * estimate.
         */
        long lastTime;
        long lastSize;
        String lastId;
    }
}
