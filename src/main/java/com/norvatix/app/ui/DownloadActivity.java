/*
 * Shows the app's video download records in two tabs, unfinished and finished, and lets the user
 * play, start, stop, select and delete them. Clicks, the broadcast receiver and the adapter all
 * post message codes to one Handler on the main thread, which reloads the rows, toggles edit mode
 * or starts deletion. Reloading reads every record from the database, keeps those matching the
 * current tab, and reschedules itself every two seconds. Selection is stored as check ids that
 * outlive each reload and is cleared on tab switch, when edit mode ends and after a delete. Row
 * selection and play taps arrive as EventBus events, so registration in onCreate must pair with
 * unregistration in onDestroy.
 */
package com.norvatix.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.DensityUtil;
import com.selnedor.tv.utils.StorageUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.VideoLoadAdapter;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.service.VideoDownloadService;
import com.norvatix.event.DeleteVideoEvent;
import com.norvatix.event.PlayVideoEvent;
import com.norvatix.event.SelectionChangeEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public class DownloadActivity extends BaseFragmentActivity {

	/**
	 * Message codes handled by JgHandler; MSG_REFRESH_VIDEO_LOAD reschedules itself after each
	 * run.
	 */
	private static final int MSG_REFRESH_VIDEO_LOAD = 1;
	private static final int MSG_START_EDIT = 2;
	private static final int MSG_FINISH_EDIT = 3;
	private static final int MSG_DELETE_DOWNLOAD = 4;

	private View mLoadingView;
	private ImageButton ibBack;
	// 编辑按钮
	private TextView tvEdit;
	private CheckBox cbSelectAll;
	private LinearLayout layoutSelectAll;
	// 删除按钮
	private TextView tvDelete;
	private TextView tvStorage;
	private ProgressBar pb;
	private TextView tvDownloaded;
	private TextView tvDownloading;
	private View viewDownloadedHighlight;
	private View viewDownloadingHighlight;
	private RelativeLayout layoutStorage;
	private RelativeLayout layoutEdit;
	private ListView lvVideoLoad = null;

	private VideoLoadAdapter videoLoadAdapter;
	/**
	 * Holds only the rows of the current tab; the same Vector is handed to the adapter and is
	 * cleared and refilled in place on each refresh.
	 */
	private Vector<VideoLoad> videoLoads = new Vector<VideoLoad>();
	/**
	 * Check ids, not download ids, of the ticked rows; each reload re-applies them to the freshly
	 * read rows so ticks survive the two-second refresh.
	 */
	private Vector<Integer> selectedVideoIds = new Vector<Integer>();

	/**
	 * Tab values, also accepted as the "state" intent extra.
	 */
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 0;
	public static final int DOWNLOAD_STATUS_DOWNLOADED = 1;
	// 当前显示状态
	private int recordStatus = 1;
	private JgHandler mHandler;
	private VideoDBManager dbManager;
	private DownLoadReceiver loadReceiver;
	private boolean isEditable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_download);
		dbManager = appContext.getDbManager();
		registerLoadBroadCast();
		mHandler = new JgHandler(this);
		// Must run before initView, which colors the tab headers from recordStatus.
		handleIntent();
		initView();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		// Full-page loading overlay, added hidden; its empty click listener consumes taps so they
		// don't reach the views beneath while it is shown.
		mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addContentView(mLoadingView, params);
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ibBack = (ImageButton) findViewById(R.id.record_back);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEdit = (TextView) findViewById(R.id.record_edit);
		tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEditable) {
					mHandler.sendEmptyMessage(MSG_START_EDIT);
				} else {
					mHandler.sendEmptyMessage(MSG_FINISH_EDIT);
				}
			}
		});

		cbSelectAll = (CheckBox) findViewById(R.id.cbSelectAll);
		layoutSelectAll = (LinearLayout) findViewById(R.id.layoutSelectAll);
		layoutSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// checked is the state before this click; if it was ticked, the click clears every
				// selection, otherwise it adds the check id of every visible row, skipping ids
				// already present.
				boolean checked = cbSelectAll.isChecked();
				cbSelectAll.setChecked(!checked);
				videoLoadAdapter.selectAll(!checked);
				if (checked) {
					selectedVideoIds.clear();
				} else {
					if (videoLoads != null && videoLoads.size() > 0) {
						for (VideoLoad videoLoad : videoLoads) {
							if (!selectedVideoIds.contains(videoLoad.getCheckId())) {
								selectedVideoIds.add(videoLoad.getCheckId());
							}
						}
					}
				}
			}
		});

		tvDelete = (TextView) findViewById(R.id.tvDelete);
		tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mHandler.sendEmptyMessage(MSG_DELETE_DOWNLOAD);
			}
		});

		tvStorage = (TextView) findViewById(R.id.record_storage_tv);
		pb = (ProgressBar) findViewById(R.id.record_load_progress);
		tvDownloaded = (TextView) findViewById(R.id.record_downloaded_part);
		tvDownloading = (TextView) findViewById(R.id.record_downloading_part);
		viewDownloadedHighlight = findViewById(R.id.downloaded_highlight);
		viewDownloadingHighlight = findViewById(R.id.downloading_highlight);
		tvDownloaded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeTab(DOWNLOAD_STATUS_DOWNLOADED);
			}
		});
		tvDownloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeTab(DOWNLOAD_STATUS_DOWNLOADING);
			}
		});
		lvVideoLoad = (ListView) findViewById(R.id.record_lv);
		// The adapter gets the handler so it can post the same message codes as the activity's own
		// controls.
		videoLoadAdapter = new VideoLoadAdapter(appContext, videoLoads, mHandler);
		lvVideoLoad.setAdapter(videoLoadAdapter);

		layoutStorage = (RelativeLayout) findViewById(R.id.record_bottom);
		layoutEdit = (RelativeLayout) findViewById(R.id.layoutEdit);
		// Same header coloring as changeTab, applied once for the tab chosen from the intent.
		switch (recordStatus) {
		case DOWNLOAD_STATUS_DOWNLOADING:
			tvDownloaded.setTextColor(appContext.getResources().getColor(R.color.color_middle_gray));
			tvDownloading.setTextColor(appContext.getResources().getColor(R.color.color_blue));
			viewDownloadedHighlight.setBackgroundColor(appContext.getResources().getColor(
					R.color.color_bright_gray));
			viewDownloadingHighlight.setBackgroundColor(appContext.getResources().getColor(R.color.color_blue));
			break;
		case DOWNLOAD_STATUS_DOWNLOADED:
			tvDownloaded.setTextColor(appContext.getResources().getColor(R.color.color_blue));
			tvDownloading.setTextColor(appContext.getResources().getColor(R.color.color_middle_gray));
			viewDownloadedHighlight.setBackgroundColor(appContext.getResources().getColor(R.color.color_blue));
			viewDownloadingHighlight.setBackgroundColor(appContext.getResources().getColor(
					R.color.color_bright_gray));
			break;
		default:
			break;
		}

		// The first load waits 300 ms; from then on each refresh queues the next one 2000 ms
		// later.
		mHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIDEO_LOAD, 300);
		refreshStorage();

	}

	private void handleIntent() {
		recordStatus = getIntent().getIntExtra("state", DOWNLOAD_STATUS_DOWNLOADING);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the new intent; recordStatus is not re-read, so the visible tab stays the
		// same.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Dropping queued messages first stops the self-rescheduling refresh from touching views
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (loadReceiver != null) {
			unregisterReceiver(loadReceiver);
			loadReceiver = null;
		}

		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus - 选中视频改变事件
	 */
	public void onEvent(SelectionChangeEvent event) {
		// Keeps selectedVideoIds and the select-all box in step with one row's tick. Example: with
		// three visible rows and two already selected, ticking the third makes the id count 3,
		// equal to the row count, so checkAll becomes true and the unticked box is set.
		VideoLoad videoLoad = event.getVideoLoad();
		boolean checked = event.isChecked();
		boolean checkAll = cbSelectAll.isChecked();
		if (event.isChecked()) {
			if (!selectedVideoIds.contains(videoLoad.getCheckId())) {
				selectedVideoIds.add(videoLoad.getCheckId());
			}
			if (selectedVideoIds.size() == videoLoads.size()) {
				checkAll = true;
			}
		} else {
			checkAll = false;
			// index is an int, so this calls Vector.remove by position, not by value.
			int index = selectedVideoIds.indexOf(videoLoad.getCheckId());
			selectedVideoIds.remove(index);
		}
		// The box is written only when its current state differs from the row's new state.
		if (cbSelectAll.isChecked() != checked) {
			cbSelectAll.setChecked(checkAll);
		}
	}

	/**
	 * EventBus - 播放视频事件
	 */
	public void onEvent(PlayVideoEvent event) {
		// Finished videos open the detail page by check id; a running download is stopped; an idle
		// one is marked started, saved and handed to the download service, unless loading is not
		// allowed, in which case a toast explains why.
		VideoLoad videoLoad = event.getVideoLoad();
		if (videoLoad.isFinish()) {
			// 当前视频下载完成
			Intent intent = new Intent(DownloadActivity.this, VideoDetailActivity.class);
			intent.putExtra("videoId", videoLoad.getCheckId());
			startActivity(intent);
		} else {
			if (videoLoad.isStart()) {
				// The row's start flag is not changed here; the next refresh recomputes it from
				// the service's task list.
				VideoDownloadService.stopTask(videoLoad.getId());
			} else {
				if (appContext.isCanLoad()) {
					try {
						videoLoad.setStart(true);
						dbManager.updateVideo(videoLoad);
						Intent intent = new Intent(appContext, VideoDownloadService.class);
						intent.putExtra("video", videoLoad);
						appContext.startService(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					int netType = appContext.getNetType();
					// Net type 0 gets the no-network message, any other value the mobile-network
					// message.
					if (netType == 0) {
						appContext.toast("当前没有可用网络，无法下载视频！", Toast.LENGTH_SHORT);
					} else {
						appContext.toast("当前为2G/3G/4G网络，请在设置页面设置允许2G/3G/4G网络下载播放！",
								Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	private void registerLoadBroadCast() {
		if (loadReceiver == null) {
			loadReceiver = new DownLoadReceiver();
			// This action string must match the check in DownLoadReceiver.onReceive.
			IntentFilter filter = new IntentFilter("com.norvatix.broadcast.load");
			registerReceiver(loadReceiver, filter);
		}
	}

	/**
	 * Shows free and total space of the video save path and fills the bar with the used
	 * percentage. Example: total 32,000,000,000 and available 8,000,000,000 give 100 * 24e9 / 32e9
	 * = 75. A total of zero or less shows a full bar and avoids dividing by zero.
	 */
	private void refreshStorage() {
		long total, available;
		total = StorageUtils.getTotalExternalMemorySize(appContext.getSaveVideoPath());
		available = StorageUtils.getAvailableExternalMemorySize(appContext.getSaveVideoPath());
		tvStorage.setText("剩余" + format(available) + " / 总共" + format(total));
		if (total > 0) {
			pb.setProgress((int) (100 * (total - available) / total));
		} else {
			pb.setProgress(100);
		}
	}

	/**
	 * Holds the activity weakly and handles a message only while it is still reachable; the
	 * handling code reads the enclosing activity's fields directly.
	 */
	private class JgHandler extends Handler {
		private WeakReference<DownloadActivity> mOuter;

		public JgHandler(DownloadActivity activity) {
			mOuter = new WeakReference<DownloadActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadActivity act = mOuter.get();
			if (act != null) {
				switch (msg.what) {
				case MSG_REFRESH_VIDEO_LOAD:
					try {
						// This local list shadows the field, hence the explicit
						// DownloadActivity.this on the field below.
						List<VideoLoad> videoLoads = dbManager.queryVideoLoadForList();
						if (videoLoads != null) {
							if (DownloadActivity.this.videoLoads == null) {
								DownloadActivity.this.videoLoads = new Vector<VideoLoad>();
							} else {
								DownloadActivity.this.videoLoads.clear();
							}

							for (VideoLoad videoLoad : videoLoads) {
								// The start flag is rebuilt from whether the download service
								// currently has a task for this id, not from the stored value.
								if (VideoDownloadService.findTaskById(videoLoad.getId())) {
									videoLoad.setStart(true);
								} else {
									videoLoad.setStart(false);
								}
								// 判断是否已被选中
								boolean flag = selectedVideoIds.contains(videoLoad.getCheckId());
								videoLoad.setIsSelected(flag);
								// Unfinished records go to the downloading tab, finished ones to
								// the downloaded tab, the rest are skipped.
								if (recordStatus == DOWNLOAD_STATUS_DOWNLOADING
										&& !videoLoad.isFinish()) {
									DownloadActivity.this.videoLoads.add(videoLoad);
								} else {
									if (recordStatus == DOWNLOAD_STATUS_DOWNLOADED
											&& videoLoad.isFinish()) {
										DownloadActivity.this.videoLoads.add(videoLoad);
									}
								}
							}

							videoLoadAdapter.setVideoLoads(DownloadActivity.this.videoLoads);
							videoLoadAdapter.notifyDataSetChanged();
						}
					} catch (VideoDBManager.SQLException e) {
						e.printStackTrace();
					}

					refreshStorage();
					// Removing pending refreshes before queuing one keeps broadcasts and tab
					// switches from starting several parallel two-second loops.
					mHandler.removeMessages(MSG_REFRESH_VIDEO_LOAD);
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIDEO_LOAD, 2000);
					break;
				case MSG_START_EDIT:
					tvEdit.setText("完成");
					isEditable = true;
					videoLoadAdapter.setIsEditable(true);
					videoLoadAdapter.notifyDataSetChanged();
					// Edit mode moves the storage bar off the bottom edge and places it 1 dp above
					// the edit bar that is shown below it.
					RelativeLayout.LayoutParams lpLayoutStorage = (RelativeLayout.LayoutParams) layoutStorage
							.getLayoutParams();
					lpLayoutStorage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					lpLayoutStorage.addRule(RelativeLayout.ABOVE, R.id.layoutEdit);
					lpLayoutStorage.bottomMargin = DensityUtil.dip2px(appContext, 1);

					layoutEdit.setVisibility(View.VISIBLE);
					break;

				// Reverses the edit-mode layout and clears every selection, both in the adapter
				// and in selectedVideoIds.
				case MSG_FINISH_EDIT:
					tvEdit.setText("编辑");
					isEditable = false;
					videoLoadAdapter.setIsEditable(false);
					RelativeLayout.LayoutParams lpLayoutStorage2 = (RelativeLayout.LayoutParams) layoutStorage
							.getLayoutParams();
					lpLayoutStorage2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lpLayoutStorage2.addRule(RelativeLayout.ABOVE, 0);
					lpLayoutStorage2.bottomMargin = 0;

					layoutEdit.setVisibility(View.GONE);
					cbSelectAll.setChecked(false);
					videoLoadAdapter.selectAll(false);
					selectedVideoIds.clear();
					break;

				case MSG_DELETE_DOWNLOAD:
					deleteVideoLoads();
					break;
				}
			}

		}
	}

	public class DownLoadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action triggers an immediate reload of the list.
			if (intent.getAction().equals("com.norvatix.broadcast.load")) {
				mHandler.sendEmptyMessage(MSG_REFRESH_VIDEO_LOAD);
			}
		}
	}

	/**
	 * Switching to the tab already shown does nothing; otherwise selections are dropped, headers
	 * recolored, the list reloaded and edit mode left, with the same layout reset as
	 * MSG_FINISH_EDIT.
	 */
	private void changeTab(int tab) {
		if (tab == recordStatus) {
			return;
		}

		// 切换tab时，清除选中的视频
		selectedVideoIds.clear();

		recordStatus = tab;
		switch (recordStatus) {
		case DOWNLOAD_STATUS_DOWNLOADING:
			tvDownloaded.setTextColor(appContext.getResources().getColor(R.color.color_middle_gray));
			tvDownloading.setTextColor(appContext.getResources().getColor(R.color.color_blue));
			viewDownloadedHighlight.setBackgroundColor(appContext.getResources().getColor(
					R.color.color_bright_gray));
			viewDownloadingHighlight.setBackgroundColor(appContext.getResources().getColor(R.color.color_blue));
			break;
		case DOWNLOAD_STATUS_DOWNLOADED:
			tvDownloaded.setTextColor(appContext.getResources().getColor(R.color.color_blue));
			tvDownloading.setTextColor(appContext.getResources().getColor(R.color.color_middle_gray));
			viewDownloadedHighlight.setBackgroundColor(appContext.getResources().getColor(R.color.color_blue));
			viewDownloadingHighlight.setBackgroundColor(appContext.getResources().getColor(
					R.color.color_bright_gray));
			break;
		default:
			break;
		}
		mHandler.sendEmptyMessage(MSG_REFRESH_VIDEO_LOAD);

		tvEdit.setText("编辑");
		isEditable = false;
		videoLoadAdapter.setIsEditable(isEditable);
		RelativeLayout.LayoutParams lpLayoutStorage = (RelativeLayout.LayoutParams) layoutStorage
				.getLayoutParams();
		lpLayoutStorage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpLayoutStorage.addRule(RelativeLayout.ABOVE, 0);
		lpLayoutStorage.bottomMargin = 0;
		layoutEdit.setVisibility(View.GONE);
		cbSelectAll.setChecked(false);
	}

	/**
	 * 删除下载视频
	 */
	private void deleteVideoLoads() {
		// With nothing selected the user only gets a toast; otherwise deletion waits for the
		// confirm button.
		if (selectedVideoIds != null && selectedVideoIds.size() > 0) {
			dialog("确定删除选中视频吗？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For each check id the record is looked up again, its task stopped by
					// download id, its record and parts deleted, it is removed from the app-wide
					// list and a DeleteVideoEvent is posted; a failure on one item is printed and
					// the loop moves on.
					for (int checkId : selectedVideoIds) {
						VideoLoad videoLoad = null;
						try {
							videoLoad = dbManager.queryVideoLoadByCheckId(checkId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (videoLoad != null) {
							// 停止
							VideoDownloadService.stopTask(videoLoad.getId());
							// 删除数据库
							try {
								dbManager.deleteVideo(videoLoad);
								dbManager.deleteVideoLoadPart(videoLoad.getId());
								// 从全局变量中删除
								appContext.deleteVideoLoad(videoLoad);
								// 发出删除消息
								EventBus.getDefault().post(new DeleteVideoEvent(videoLoad.getCheckId()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// Reloads the list so deleted rows disappear, then resets the selection state.
					mHandler.sendEmptyMessage(MSG_REFRESH_VIDEO_LOAD);
					selectedVideoIds.clear();
					cbSelectAll.setChecked(false);
				}
			});
		} else {
			appContext.toast("请勾选需要删除的视频！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Confirmation dialog whose positive button runs sureListener and whose negative button only
	 * dismisses.
	 */
	protected void dialog(String msg, android.content.DialogInterface.OnClickListener sureListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setPositiveButton("确认", sureListener);

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create().show();
	}

	/**
	 * Picks the unit by decimal thresholds but divides by powers of 1024. Sizes above
	 * 1,000,000,000 are rounded half-up to two significant digits: 8,000,000,000 / 1,073,741,824 ≈
	 * 7.45 gives "7.5G".
	 */
	private String format(long size) {
		BigDecimal bSize = BigDecimal.valueOf(size);
		MathContext mc = new MathContext(2, RoundingMode.HALF_UP);
		DecimalFormat df = new DecimalFormat("0.##");
		String suffix;
		if (size > 1000000000L) { // G
			bSize = bSize.divide(new BigDecimal(1024 * 1024 * 1024), mc);
			suffix = "G";
		} else if (size > 1000000L) { // M
			// The int 5 selects BigDecimal.ROUND_HALF_DOWN and keeps the dividend's scale of 0, so
			// M and K results are whole numbers. Example: exactly 1,000,000,000 is not above the G
			// threshold, so 1,000,000,000 / 1,048,576 ≈ 953.67 gives "954M".
			bSize = bSize.divide(new BigDecimal(1024 * 1024), 5);
			suffix = "M";
		} else { // K
			// Example: 500,000 / 1024 ≈ 488.28 gives "488K".
			bSize = bSize.divide(new BigDecimal(1024), 5);
			suffix = "K";
		}
		return df.format(bSize.doubleValue()) + suffix;
	}
}
