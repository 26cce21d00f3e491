/*
 * Shows cached-video download entries, one row per VideoLoad, in one of three states: finished,
 * downloading or paused. For unfinished items, getView measures the bytes on disk with
 * FileUtils.getDirSize and turns them into a percentage of the item's total size. While an item is
 * downloading, it also derives a speed from the size change since that row's previous bind,
 * keeping lastSize, lastTime and lastFileUrl in the row's holder. The speed figures therefore
 * depend on the list rebinding rows repeatedly. Thumbnail taps go to the listener set through
 * setOnVideoImageClickListener.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivio.app.utils.FileUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.listener.OnVideoImageClickListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class MineLoadAdapter extends BaseAdapter {

    private AppContext context;
    private List<VideoLoad> mVideoLoads;
    /**
     * Null until setOnVideoImageClickListener is called; thumbnail taps do nothing while it is
     * null.
     */
    private OnVideoImageClickListener mOnVideoImageClickListener;

    public MineLoadAdapter(AppContext context, List<VideoLoad> VideoLoads,
                           Handler deleteHandler) {
        this.mVideoLoads = VideoLoads;
        this.context = context;
    }

    public int getCount() {
        return mVideoLoads.size();
    }

    public Object getItem(int position) {
        return mVideoLoads.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void setVideoLoads(List<VideoLoad> videoLoads) {
        this.mVideoLoads = videoLoads;
    }

    public List<VideoLoad> getVideoLoads() {
        return mVideoLoads;
    }

    /**
     * If reading the item or inflating throws, a bare TextView is returned instead of a row. If
     * filling the fields throws, the inner catch leaves the row partly bound but still returns it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            final VideoLoad item = mVideoLoads.get(position);
            ItemView itemView = null;
            // A convertView whose tag is not this adapter's holder is not reused, so a fallback
            // TextView from an earlier failure is replaced by a real row.
            if (convertView == null || !(convertView.getTag() instanceof ItemView)) {
                LayoutInflater inflate = LayoutInflater.from(context);
                view = inflate.inflate(R.layout.page_load_listitem, null);
                itemView = new ItemView();
                itemView.titleTextView = (TextView) view
                        .findViewById(R.id.mine_load_list_title);
                itemView.sizeTxtView = (TextView) view
                        .findViewById(R.id.mine_load_list_size);
                itemView.videoImageView = (ImageView) view
                        .findViewById(R.id.mine_load_list_videoimg);
                itemView.videoStateImageView = (ImageView) view
                        .findViewById(R.id.mine_book_list_state);
                itemView.progressBar = (ProgressBar) view
                        .findViewById(R.id.mine_load_progress);
                itemView.rateTextView = (TextView) view
                        .findViewById(R.id.mine_load_list_rate);

                // A fresh holder starts at 0, so the first downloading bind takes the current size
                // as its baseline.
                itemView.lastSize = 0;
                itemView.lastTime = 0;
                view.setTag(itemView);
            } else {
                view = convertView;
                itemView = (ItemView) view.getTag();
            }
            try {
                float totalSize = item.getTotalSize();
                float progress = 0f;
                itemView.titleTextView.setText(item.getTitle());
                if (item.isFinish()) {// 缓存完毕
                    itemView.sizeTxtView.setText("缓存完成共" + totalSize + "M");
                    itemView.videoStateImageView.setVisibility(View.VISIBLE);
                    itemView.videoStateImageView
                            .setImageResource(R.drawable.download_play);
                    itemView.rateTextView.setVisibility(View.GONE);
                } else if (item.isStart()) {// 正在缓存
                    File file = new File(item.getFileUrl());
                    itemView.videoStateImageView
                            .setImageResource(R.drawable.download_pause);
                    if (file.exists()) {
                        long size = FileUtils.getDirSize(file);
                        // On the first measurement for a download the baseline is the current
                        // size, so the first speed reads 0, which is shown as waiting.
                        if (itemView.lastSize == 0
                                || !item.getFileUrl().equals(itemView.lastFileUrl)) {
                            itemView.lastSize = size;
                            itemView.lastFileUrl = item.getFileUrl();
                        }
                        // Bytes per millisecond equals kB/s, taking k as 1000. For example, 500000
                        // bytes over 250 ms gives 2000. A negative delta is clamped to 0.
                        long elapsed = System.currentTimeMillis() - itemView.lastTime;
                        long rate = elapsed > 0 ? (size - itemView.lastSize) / elapsed : 0;
                        if (rate < 0)
                            rate = 0;

                        // getTotalSize is treated as megabytes, and the on-disk byte count is
                        // divided by 1024*1024 before comparing. For example, 52428800 bytes with
                        // a total of 200 gives 50 / 200 * 100 = 25.0. A total of 0 gives Infinity,
                        // which the cap below turns into 99.9.
                        progress = size / 1024f / 1024f * 100f / totalSize;
                        // The cap keeps an unfinished item from ever showing 100%; only the
                        // finished branch reports completion.
                        if (progress >= 99.9) {
                            progress = 99.9f;
                        }

                        String rateStr = "";
                        // A rate of 0 shows waiting and a rate below 1000 shows kB/s. Higher rates
                        // show MB/s with one truncated decimal: 2345 gives 2 and 345/100 = 3, so
                        // "2.3MB/s".
                        if (rate == 0l) {
                            rateStr = "等待中";
                        } else if (rate < 1000l) {
                            rateStr = rate + "kB/s";
                        } else {
                            rateStr = rate / 1000l + "." + rate % 1000l / 100
                                    + "MB/s";
                        }

                        itemView.rateTextView.setText(rateStr);

                        // Saved as the baseline for the next bind's speed.
                        itemView.lastSize = size;
                    }
                    // The float's exact binary value is rounded HALF_UP to one decimal, so
                    // 33.333332 becomes 33.3.
                    BigDecimal bg = new BigDecimal(progress);
                    progress = (float) bg.setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    itemView.sizeTxtView.setText("正在缓存:" + progress + "%" + "共"
                            + totalSize + "M");
                    itemView.videoStateImageView.setVisibility(View.VISIBLE);
                    itemView.rateTextView.setVisibility(View.VISIBLE);
                } else { // 暂停缓存
                    // The paused branch shows progress only: it neither reads nor updates
                    // lastSize, and it hides the rate text.
                    File file = new File(item.getFileUrl());
                    if (file.exists()) {
                        long size = FileUtils.getDirSize(file);
                        progress = size / 1024f / 1024f * 100f / totalSize;
                        if (progress >= 99.9) {
                            progress = 99.9f;
                        }
                    }
                    BigDecimal bg = new BigDecimal(progress);
                    progress = (float) bg.setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    itemView.sizeTxtView.setText("缓存已暂停:" + progress + "%" + "共"
                            + totalSize + "M");
                    itemView.videoStateImageView
                            .setImageResource(R.drawable.download_loading);
                    itemView.videoStateImageView.setVisibility(View.VISIBLE);
                    itemView.rateTextView.setVisibility(View.GONE);
                }
                // The default image is set first so a recycled row never shows the previous item's
                // thumbnail. When setImageView returns false, the url is kept as the image view's
                // tag.
                itemView.videoImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_default));
                if (!context.setImageView(item.getImageUrl(), itemView.videoImageView))
                    itemView.videoImageView.setTag(item.getImageUrl());
                itemView.progressBar.setProgress((int) progress);

                // Set again on every bind so the listener captures this position's item, since
                // holders move between items.
                itemView.videoImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if (mOnVideoImageClickListener != null) {
                                mOnVideoImageClickListener.onVideoImageClick(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Time of this bind, used with lastSize to compute the next speed.
                itemView.lastTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = new TextView(context);
        }
        return view;
    }

    private int byteToMb(long bytes) {
        return (int) bytes / 1024 / 1024;
    }


    /**
     * Besides the views, the holder carries the speed state. That state belongs to the recycled
     * row view, not to an item, so lastFileUrl detects when the row now shows a different
     * download.
     */
    private class ItemView {
        TextView titleTextView;
        TextView sizeTxtView;
        ProgressBar progressBar;
        ImageView videoImageView;
        ImageView videoStateImageView;
        TextView rateTextView;

        long lastTime = 0;
        long lastSize = 0;
        String lastFileUrl;
    }

    public void setOnVideoImageClickListener(OnVideoImageClickListener onVideoClickListener) {
        mOnVideoImageClickListener = onVideoClickListener;
    }
}
