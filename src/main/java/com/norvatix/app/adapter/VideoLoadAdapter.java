/*
 * Feeds a ListView of cached video downloads and draws each row as finished, downloading or paused
 * from the VideoLoad's flags and the size of its folder on disk. The ViewHolder on each row
 * remembers the byte count and time of its previous bind, and the gap between two binds of the
 * same item gives the speed shown. The speed therefore changes only when the list is redrawn. Taps
 * do not edit the list. Instead the row's two click regions post a SelectionChangeEvent or a
 * PlayVideoEvent on the default EventBus. In edit mode, set through setIsEditable, rows show a
 * checkbox that mirrors each item's selected flag, and selectAll sets that flag for every item.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivio.app.utils.FileUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.PlayVideoEvent;
import com.norvatix.event.SelectionChangeEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * 下载视频
 */
public class VideoLoadAdapter extends BaseAdapter {
    private AppContext appContext;
    /**
     * Shared with the caller; the click listeners read it when tapped, so they see items added or
     * removed after the row was bound.
     */
    private Vector<VideoLoad> videoLoads;
    private Handler mHandler;
    /**
     * When true, getView shows each row's checkbox area; a change appears only after the rows are
     * rebound.
     */
    private boolean isEditable;

    public boolean isEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public VideoLoadAdapter(AppContext context, Vector<VideoLoad> VideoLoads, Handler mHandler) {
        this.videoLoads = VideoLoads;
        this.appContext = context;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return videoLoads.size();
    }

    public Object getItem(int position) {
        return videoLoads.get(position);
    }

    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    public void setVideoLoads(Vector<VideoLoad> videoLoads) {
        this.videoLoads = videoLoads;
    }

    public List<VideoLoad> getVideoLoads() {
        return this.videoLoads;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;
        try {
            final VideoLoad videoLoad = videoLoads.get(position);
            ViewHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                LayoutInflater inflate = LayoutInflater.from(appContext);
                convertView = inflate.inflate(R.layout.page_load_listitem, null);
                // Kept final so the listeners below can read the holder's position, which is
                // rewritten on every bind of this view.
                final ViewHolder newHolder = new ViewHolder();
                holder = newHolder;
                holder.titleTextView = (TextView) convertView.findViewById(R.id.mine_load_list_title);
                holder.sizeTxtView = (TextView) convertView.findViewById(R.id.mine_load_list_size);
                holder.videoImageView = (ImageView) convertView.findViewById(R.id.mine_load_list_videoimg);
                holder.videoStateImageView = (ImageView) convertView.findViewById(R.id.mine_book_list_state);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.mine_load_progress);
                holder.rateTextView = (TextView) convertView.findViewById(R.id.mine_load_list_rate);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.mine_load_list_checkbox);
                holder.layoutCheckBoxArea = (LinearLayout) convertView.findViewById(R.id.layoutCheckBoxArea);
                holder.layoutCheckBoxArea.setTag(holder.checkBox); // 将CheckBox与其容器关联
                holder.layoutCheckBoxArea.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox)v.getTag();
                        boolean isChecked = checkBox.isChecked();
                        // Flips the visible box first and posts the new state; the item's selected
                        // flag is not changed here.
                        checkBox.setChecked(!isChecked);
                        // Skips the event if the list has shrunk since this row was bound.
                        // The holder keeps the position of the row it is currently bound to.
                        if (newHolder.position < videoLoads.size()) {
                            EventBus.getDefault().post(
                                    new SelectionChangeEvent(!isChecked, videoLoads.get(newHolder.position)));
                        }
                    }
                });
                holder.layoutVideo = (LinearLayout) convertView.findViewById(R.id.layoutVideo);
                holder.layoutVideo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (newHolder.position < videoLoads.size()) {
                            EventBus.getDefault().post(new PlayVideoEvent(videoLoads.get(newHolder.position)));
                        }
                    }
                });
                holder.lastSize = 0;
                holder.lastTime = 0;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            // When a recycled row now shows a different download, the speed baseline is cleared so
            // the previous file's bytes are not counted toward this one's rate.
            if (holder.itemId != videoLoad.getId()) {
                holder.lastSize = 0;
                holder.lastTime = 0;
                holder.itemId = videoLoad.getId();
            }
            try {
                // Total size in megabytes; the percentage below converts bytes to megabytes before
                // dividing by it.
                float size = videoLoad.getTotalSize();
                holder.titleTextView.setText(videoLoad.getTitle());
                if (videoLoad.isFinish()) {
                	RelativeLayout.LayoutParams lpLayoutStorage = (RelativeLayout.LayoutParams)holder.sizeTxtView
                    		.getLayoutParams();
                    // Layout rules stay on a recycled view, so each branch clears the other
                    // branch's anchor: finished rows pin the size text to the bottom, and
                    // unfinished ones place it above the progress bar.
                    lpLayoutStorage.addRule(RelativeLayout.ABOVE, 0);
                    lpLayoutStorage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    holder.sizeTxtView.setText("缓存完成共" + size + "M");
                    holder.videoStateImageView.setVisibility(View.VISIBLE);
                    holder.videoStateImageView.setImageResource(R.drawable.download_play);
                    holder.rateTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                	RelativeLayout.LayoutParams lpLayoutStorage = (RelativeLayout.LayoutParams)holder.sizeTxtView
                    		.getLayoutParams();
                    lpLayoutStorage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    lpLayoutStorage.addRule(RelativeLayout.ABOVE, R.id.mine_load_progress);
                    float lastSize = 0;
                    if (videoLoad.isStart()) {
                        File dir = new File(videoLoad.getFileUrl());
                        holder.videoStateImageView.setImageResource(R.drawable.download_pause);
                        if (dir.exists()) {
                            long now = FileUtils.getDirSize(dir); // 当前下载文件大小，单位：BYTE
                            // On the first measurement the baseline equals the current size, so
                            // the first rate is 0 and the label shows the waiting text.
                            if (holder.lastSize == 0) {
                                holder.lastSize = now;
                            }
                            long period = System.currentTimeMillis() - holder.lastTime; // 毫秒
                            // Bytes per millisecond equal kilobytes per second in units of 1000.
                            // For example, 2,500,000 bytes over 1000 ms gives 2500, which the last
                            // branch shows as 2.5MB/s, while 640 stays 640kB/s. A shrinking folder
                            // would give a negative rate, which is clamped to 0.
                            long rate = period > 0 ? (now - holder.lastSize) / period : 0;
                            if (rate < 0) {
                                rate = 0;
                            }
                            // 当前下载百分比
                            lastSize = 100 * (now / 1024f / 1024f) / size;
                            if (lastSize >= 99.9) {
                            	lastSize = 99.9f;
                            }
                            String strRate = "";
                            if (rate == 0) {
                            	strRate = "等待中";
                            } else if (rate < 1000) {
                            	strRate = rate + "kB/s";
                            } else { // MB/s
                            	// Splits kilobytes into whole and tenth megabytes by integer
                            	// division, so 1999 shows as 1.9MB/s and is not rounded up.
                            	long wholeMb = rate / 1000;
                            	long tenthMb = rate % 1000;
                            	tenthMb = tenthMb / 100;
                            	strRate = wholeMb + "." + tenthMb + "MB/s";
                            }
                            holder.rateTextView.setText(strRate);
                            // Stores this measurement as the baseline for the next bind; lastTime
                            // is set further down for every row.
                            holder.lastSize = now;
                        }
                        // Rounds half-up to one decimal for the label, e.g. 25.04 becomes 25.0;
                        // with no folder on disk the value stays 0.
                        BigDecimal bg = new BigDecimal(lastSize);
                        lastSize = (float)bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        holder.sizeTxtView.setText("正在缓存:" + lastSize + "% 共" + size + "M");
                        holder.videoStateImageView.setVisibility(View.VISIBLE);
                        holder.rateTextView.setVisibility(View.VISIBLE);
                    } else {
                        // Paused rows measure the folder only for the percentage and leave the
                        // speed baseline untouched.
                        File dir = new File(videoLoad.getFileUrl());
                        if (dir.exists()) {
                            long now = FileUtils.getDirSize(dir);
                            // 百分比 = 当前下载文件大小 / 总大小
                            lastSize = 100 * (now / 1024f / 1024f) / size;
                            if (lastSize >= 99.9) {
                            	lastSize = 99.9f;
                            }
                        }
                        BigDecimal b = new BigDecimal(lastSize);
                        lastSize = (float)b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        holder.sizeTxtView.setText("缓存已暂停:" + lastSize + "% 共" + size + "M");
                        holder.videoStateImageView.setImageResource(R.drawable.download_loading);
                        holder.videoStateImageView.setVisibility(View.VISIBLE);
                        holder.rateTextView.setVisibility(View.GONE);
                    }
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Truncates the percentage for the bar, so 99.9 draws as 99.
                    holder.progressBar.setProgress((int) lastSize);
                }
                // 初始设置图片
                if (holder.videoImageView.getTag() == null
                        || !holder.videoImageView.getTag().equals(videoLoad.getImageUrl())) {
                    holder.videoImageView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.img_default));
                    appContext.setImageView(R.drawable.default_video_plus, videoLoad.getImageUrl(), holder.videoImageView);
                    holder.videoImageView.setTag(videoLoad.getImageUrl());
                }
                // Stamped on every bind, including finished and paused rows, so the next speed
                // period starts from here.
                holder.lastTime = System.currentTimeMillis();
                if (isEditable) {
                    // The checkbox shows the item's selected flag, so that flag must change before
                    // a rebind for the box to follow.
                    boolean isCheckBoxChecked = videoLoad.isSelected();
                    holder.layoutCheckBoxArea.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(isCheckBoxChecked);
                } else {
                    holder.layoutCheckBoxArea.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = convertView;
        } catch (Exception e) {
            e.printStackTrace();
            result = new TextView(appContext);
        }
        return result;
    }

    /** 全选或取消全选 */
    public void selectAll(boolean selectAll) {
        // Does nothing for a null or empty list; otherwise it sets every item's flag and notifies
        // the list so the visible checkboxes are rebound.
        if (this.videoLoads != null && this.videoLoads.size() > 0) {
            for (VideoLoad downLoad : videoLoads) {
                downLoad.setIsSelected(selectAll);
            }
            this.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        LinearLayout layoutVideo; // 用于打开视频的区域，点击后跳转到视频播放
        LinearLayout layoutCheckBoxArea; // 用于点击打开或关闭CheckBox的区域
        TextView titleTextView;
        TextView sizeTxtView;
        ImageView videoImageView;
        ImageView videoStateImageView;
        ProgressBar progressBar;
        TextView rateTextView;
        CheckBox checkBox;
        /**
         * Position this view was last bound to; the click listeners look the item up by it.
         */
        int position;
        /**
         * Compared with the item's id on each bind to detect that the view now shows another
         * download.
         */
        long itemId = -1;
        long lastTime = 0;
        /**
         * Folder size at the previous bind and the baseline for the speed; 0 means it is replaced
         * by the next measurement.
         */
        long lastSize = 0; // BYTE
    }
}
