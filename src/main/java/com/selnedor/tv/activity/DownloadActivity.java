/*
 * Shows the user's finished and in-progress video downloads as two switchable lists, plus a bar of
 * how much storage is left. Both lists and the storage figures are read from dbManager into
 * fields, then pushed to two adapters and the space widgets. Later changes arrive as EventBus
 * events (progress, pause, delete). Each event posts one message to GhostHandler, which rereads
 * everything on the handler's thread. onCreate has to build the views before loading data, because
 * the data and tab methods write into the adapters and views that initView creates.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnedor.tv.adapter.DownloadVideoAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.DeleteDownloadEvent;
import com.selnedor.tv.event.PauseDownloadEvent;
import com.selnedor.tv.event.VideoDownloadingEvent;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.popup.DeleteDialog;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.FileUtils;
import com.selnedor.tv.utils.StorageUtils;
import com.norvatix.app.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "curType";

    /**
     * The only message GhostHandler acts on: every event handler posts it to rebuild both lists
     * and the space figures from the database.
     */
    private static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 0x01;
    /**
     * Created in onCreate on the main thread, so its handleMessage runs there; all event-driven UI
     * refreshes go through it.
     */
    private GhostHandler mHandler;

    /**
     * 返回按钮
     */
    private View layoutBack;

    /**
     * 已经下载按钮
     */
    private TextView tvDownloaded;

    /**
     * 已经下载列表
     */
    private ListView lvDownloaded;

    /**
     * 下载中按钮
     */
    private TextView tvDownloading;

    /**
     * 下载中列表
     */
    private ListView lvDownloading;

    /**
     * 总空间信息
     */
    private TextView tvTotalSpace;

    /**
     * 可用空间信息
     */
    private TextView tvAvailableSpace;

    /**
     * 可用空间进度条
     */
    private ProgressBar pbSpace;

    /**
     * 已经下载视频适配器
     */
    private DownloadVideoAdapter downloadedAdapter;

    /**
     * 下载中视频适配器
     */
    private DownloadVideoAdapter downloadingAdapter;

    /**
     * 已经下载视频
     */
    private List<VideoDownloadModel> downloadedVideos;

    /**
     * 下载中视频
     */
    private List<VideoDownloadModel> downloadingVideos;

    /**
     * 删除下载确认对话框
     */
    private DeleteDialog deleteDialog;

    /**
     * 当前类型，4为已经下载，2为下载中
     */
    private int curType = 4;

    /**
     * 上次刷新时间
     */
    private long lastRefreshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_download);

        mHandler = new GhostHandler(this);

        // Order matters: initView creates the adapters and dialog that setData and the event
        // handlers use, initData fills the two lists that setData hands to the adapters, and
        // handleIntent then picks the visible tab.
        initView();
        initData();
        setData();
        handleIntent();
        // Registered last so no event can reach the handlers before mHandler, the adapters and
        // deleteDialog exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any refresh still queued so handleMessage does not reload data after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Progress events are throttled to at most one refresh per second; for example, events at
     * t=10000, 10500 and 11200 ms refresh at 10000 and 11200 only, because 500 is not more than
     * 1000 while 1200 is. Since lastRefreshTime starts at 0, the first event always refreshes.
     */
    public void onEvent(VideoDownloadingEvent event) {
        long curTime = System.currentTimeMillis();

        if (curTime - lastRefreshTime > 1000) {
            mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_PROGRESS);
            lastRefreshTime = curTime;
        }
    }

    /**
     * Pausing is rare, so this refresh is not throttled.
     */
    public void onEvent(PauseDownloadEvent event) {
        mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_PROGRESS);
    }

    /**
     * Dismisses the confirmation dialog, then removes the download's record, its chunk records and
     * its folder on disk. The closing refresh reloads both lists, so the entry disappears from
     * whichever tab showed it.
     */
    public void onEvent(DeleteDownloadEvent event) {
        deleteDialog.dismiss();
        VideoDownloadModel download = event.getDownload();
        // Read before the records are removed, because the folder is deleted after the database
        // rows.
        String folderPath = download.getFilePath();

        dbManager.deleteVideoDownload(download.getId());
        dbManager.deleteVideoChunkByVideoId(download.getId());
        FileUtils.delFolder(folderPath);

        mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_PROGRESS);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDownloaded = (TextView) findViewById(R.id.tvDownloaded);
        tvDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloaded();
            }
        });

        lvDownloaded = (ListView) findViewById(R.id.lvDownloaded);
        downloadedAdapter = new DownloadVideoAdapter(this);
        downloadedAdapter.setOnMenuShownListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects the adapter to have stored the video id as an Integer tag on the clicked
                // menu view; any other tag type fails the cast.
                int videoId = (int) view.getTag();

                deleteDialog.setContentId(videoId);
                deleteDialog.setType(EnumUtils.ContentType.VIDEO.getKey());
                deleteDialog.show();
            }
        });
        lvDownloaded.setAdapter(downloadedAdapter);
        lvDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is used unchanged as the index, which works because the adapter was
                // given this same downloadedVideos list in setData.
                int realPos = position ;
                VideoDownloadModel video =  downloadedVideos.get(realPos);
                Intent intent = new Intent(DownloadActivity.this, NewVideoDetailActivity.class);
                intent.putExtra("videoId", downloadedVideos.get(realPos).getId());
                // Downloads are always opened as recorded videos, never live.
                intent.putExtra("isLive", false);
                DownloadActivity.this.startActivity(intent);
            }
        });

        tvDownloading = (TextView) findViewById(R.id.tvDownloading);
        tvDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloading();
            }
        });

        lvDownloading = (ListView) findViewById(R.id.lvDownloading);
        downloadingAdapter = new DownloadVideoAdapter(this);
        downloadingAdapter.setOnMenuShownListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int videoId = (int) view.getTag();

                deleteDialog.setContentId(videoId);
                deleteDialog.setType(EnumUtils.ContentType.VIDEO.getKey());
                deleteDialog.show();
            }
        });
        lvDownloading.setAdapter(downloadingAdapter);
        lvDownloading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("test", "on item click");
            }
        });

        tvTotalSpace = (TextView) findViewById(R.id.tvTotalSpace);
        tvAvailableSpace = (TextView) findViewById(R.id.tvAvailableSpace);
        pbSpace = (ProgressBar) findViewById(R.id.pbSpace);

        deleteDialog = new DeleteDialog(this);
        deleteDialog.setLabel("删除下载", "取消");
        deleteDialog.setMessageResource(R.string.confirm_delete_download);
    }

    /**
     * 解析Intent参数
     */
    @Override
    protected void handleIntent() {
        // With no extra, the activity opens on the downloaded tab (4); any value other than 4
        // opens the downloading tab.
        curType = getIntent().getIntExtra(DownloadActivity.EXTRA_TYPE, 4);

        if (curType == 4) {
            showDownloaded();
        } else {
            showDownloading();
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        getDownloadedVideo();
        getDownloadingVideo();
    }

    /**
     * 从服务器请求数据
     */
    @Override
    protected void requestData() {

    }

    /**
     * 获取数据后，设置到相应的控件中
     */
    @Override
    protected void setData() {
        // Each refresh replaces the adapters' lists with the newly queried ones rather than
        // editing them.
        downloadedAdapter.setVideos(downloadedVideos);
        downloadedAdapter.notifyDataSetChanged();

        downloadingAdapter.setVideos(downloadingVideos);
        downloadingAdapter.notifyDataSetChanged();

        // 设置可用空间和总空间
        String downloadFolderPath = AppConfig.getDownloadFolder(this);
        long totalSpace = StorageUtils.getTotalExternalMemorySize(downloadFolderPath);
        long availableSpace = StorageUtils.getAvailableExternalMemorySize(downloadFolderPath);
        // Bytes still to be downloaded are treated as already used, so the shown free space is
        // available minus this amount.
        long downloadingSpace = dbManager.queryVideoDownloadRemainSize();
        // Free fraction after pending downloads, rounded half-up to three decimals and scaled to
        // thousandths; for example total 32000, available 8000, pending 2000 gives 6000/32000 =
        // 0.1875, which rounds to 0.188 and becomes 188. It goes negative when pending bytes
        // exceed available space.
        int progress = (int) (new BigDecimal((availableSpace - downloadingSpace * 1.0) / totalSpace).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 1000);

        tvTotalSpace.setText("总空间" + StorageUtils.formatSize(totalSpace));
        tvAvailableSpace.setText("剩余" + StorageUtils.formatSize(availableSpace - downloadingSpace));
        pbSpace.setProgress(progress);
    }

    /**
     * 显示已经下载视频列表
     */
    private void showDownloaded() {
        // Keeps curType in step with the visible tab; showDownloading does the same with 2.
        curType = 4;

        tvDownloaded.setTextColor(getResources().getColor(R.color.color_yellow));
        tvDownloaded.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);

        lvDownloaded.setVisibility(View.VISIBLE);

        tvDownloading.setTextColor(getResources().getColor(R.color.color_dark_gray));
        tvDownloading.setBackgroundResource(R.color.color_transparent);

        lvDownloading.setVisibility(View.GONE);
    }

    /**
     * 显示正在下载视频列表
     */
    private void showDownloading() {
        curType = 2;

        tvDownloading.setTextColor(getResources().getColor(R.color.color_yellow));
        tvDownloading.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);

        lvDownloading.setVisibility(View.VISIBLE);

        tvDownloaded.setTextColor(getResources().getColor(R.color.color_dark_gray));
        tvDownloaded.setBackgroundResource(R.color.color_transparent);

        lvDownloaded.setVisibility(View.GONE);
    }

    /**
     * 加载已完成下载视频
     */
    private void getDownloadedVideo() {
        downloadedVideos = dbManager.queryDownloadedVideo("desc");
    }

    /**
     * 加载正在下载视屏
     */
    private void getDownloadingVideo() {
        downloadingVideos = dbManager.queryDownloadingVideo("desc");
    }

    /**
     * Holds the activity through a WeakReference and skips the work once it has been collected.
     */
    private class GhostHandler extends Handler {
        private WeakReference<DownloadActivity> mOuter;

        public GhostHandler(DownloadActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadActivity outer = mOuter.get();

            if (outer != null) {
                switch (msg.what) {
                    case MSG_UPDATE_DOWNLOAD_PROGRESS:

                        // Both queries run again before setData, because setData only pushes the
                        // current fields to the adapters.
                        getDownloadedVideo();
                        getDownloadingVideo();
                        setData();

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
