/*
 * Shows a side panel of danmaku display settings and passes each change to one
 * OnDanmakuConfigChangedListener. The constructor inflates the layout, wires four position toggles
 * and five seek bars, then calls initDanmakuConfig to load the saved values from AppConfig into
 * the controls. Position toggles keep a combined set in allPosition and report only the one value
 * that changed, through showPosition or hidePosition. Seek bars turn progress into a value and
 * refresh their label on every change, but notify the listener only for user drags, so loading
 * saved values never calls the listener. showAtLocation sizes the window to half the screen width
 * before showing it.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.utils.DanmakuHelper;
import com.norvatix.app.R;

import java.text.DecimalFormat;

/**
 * 功能: 弹幕配置弹出窗口
 */
public class DanmakuConfigPopupWindow extends PopupWindow {

	/**
	 * Used for resource lookups in showAtLocation and for the AppConfig reads in
	 * initDanmakuConfig.
	 */
	private Context mContext;

	/**
	 * Each position has a button and a matching overlay; the overlay is VISIBLE while that
	 * position is off and GONE while it is on.
	 */
	private ImageView ivDanmakuPositionTop, ivDanmakuPositionTopDisabled;
	private ImageView ivDanmakuPositionBottom, ivDanmakuPositionBottomDisabled;
	/**
	 * This pair is bound to the RTL view ids and toggles DanmakuPosition.RTL.
	 */
	private ImageView ivDanmakuPositionAll, ivDanmakuPositionAllDisabled;
	private ImageView ivDanmakuPositionColorful, ivDanmakuPositionColorfulDisabled;

	private TextView tvDanmakuAlpha;
	private SeekBar sbDanmakuAlpha;

	private TextView tvDanmakuTextSize;
	private SeekBar sbDanmakuTextSize;

	private TextView tvDanmakuMaxNum;
	private SeekBar sbDanmakuMaxNum;

	private TextView tvDanmakuSpeed;
	private SeekBar sbDanmakuSpeed;

	private TextView tvDanmakuStokeWidth;
	private SeekBar sbDanmakuStokeWidth;

	/**
	 * Combined enabled positions, loaded from AppConfig in initDanmakuConfig; each position is
	 * tested with & there, and its value is added or subtracted when its button is clicked.
	 */
	private int allPosition;

	/**
	 * Set after construction, so it is still null while the constructor and initDanmakuConfig run;
	 * the seek bar handlers skip the call when it is null.
	 */
	private OnDanmakuConfigChangedListener onDanmakuConfigChangedListener;

	public void setOnDanmakuConfigChangedListener(OnDanmakuConfigChangedListener onDanmakuConfigChangedListener) {
		this.onDanmakuConfigChangedListener = onDanmakuConfigChangedListener;
	}

	public DanmakuConfigPopupWindow(Context context) {
		mContext = context;

		// 设置可以获得焦点
		setFocusable(true);
		// Focusable so the window receives key events; outside-touchable so a touch outside it can
		// close the window.
		setOutsideTouchable(true);

		// 获取自定义布局文件的视图
		View rootView = LayoutInflater.from(context).inflate(R.layout.popup_video_play_danmaku_config, null);
		// 设置弹出窗体的布局
		setContentView(rootView);

		setTouchable(true);
		setOutsideTouchable(true);
		update();

		// 设置弹出窗体的背景
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_transparent)));

		// The click listener is attached before the overlay field below is looked up; this works
		// because the field is only read when a click arrives, after the constructor has finished.
		ivDanmakuPositionTop = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionTop);
		ivDanmakuPositionTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = DanmakuHelper.DanmakuPosition.TOP.getValue();
				// If the position is on, its value is subtracted from allPosition, the listener is
				// told to hide it and the overlay is shown; otherwise the value is added back, the
				// position is shown and the overlay hidden. The new set lives only in allPosition
				// here and is not written to AppConfig in this class.
				if (DanmakuHelper.isPositionEnabled(position, allPosition)) {
					allPosition = allPosition - position;
					onDanmakuConfigChangedListener.hidePosition(position);
					ivDanmakuPositionTopDisabled.setVisibility(View.VISIBLE);
				} else {
					allPosition = allPosition + position;
					onDanmakuConfigChangedListener.showPosition(position);
					ivDanmakuPositionTopDisabled.setVisibility(View.GONE);
				}
			}
		});
		ivDanmakuPositionTopDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionTopDisabled);

		ivDanmakuPositionBottom = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionBottom);
		// Same toggle logic as the top button, applied to BOTTOM.
		ivDanmakuPositionBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = DanmakuHelper.DanmakuPosition.BOTTOM.getValue();
				if (DanmakuHelper.isPositionEnabled(position, allPosition)) {
					allPosition = allPosition - position;
					onDanmakuConfigChangedListener.hidePosition(position);
					ivDanmakuPositionBottomDisabled.setVisibility(View.VISIBLE);
				} else {
					allPosition = allPosition + position;
					onDanmakuConfigChangedListener.showPosition(position);
					ivDanmakuPositionBottomDisabled.setVisibility(View.GONE);
				}
			}
		});
		ivDanmakuPositionBottomDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionBottomDisabled);

		ivDanmakuPositionAll = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionRTL);
		// Same toggle logic, applied to RTL.
		ivDanmakuPositionAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = DanmakuHelper.DanmakuPosition.RTL.getValue();
				if (DanmakuHelper.isPositionEnabled(position, allPosition)) {
					allPosition = allPosition - position;
					onDanmakuConfigChangedListener.hidePosition(position);
					ivDanmakuPositionAllDisabled.setVisibility(View.VISIBLE);
				} else {
					allPosition = allPosition + position;
					onDanmakuConfigChangedListener.showPosition(position);
					ivDanmakuPositionAllDisabled.setVisibility(View.GONE);
				}
			}
		});
		ivDanmakuPositionAllDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionRTLDisabled);

		ivDanmakuPositionColorful = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionColorful);
		// Same toggle logic, applied to COLORFUL.
		ivDanmakuPositionColorful.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = DanmakuHelper.DanmakuPosition.COLORFUL.getValue();
				if (DanmakuHelper.isPositionEnabled(position, allPosition)) {
					allPosition = allPosition - position;
					onDanmakuConfigChangedListener.hidePosition(position);
					ivDanmakuPositionColorfulDisabled.setVisibility(View.VISIBLE);
				} else {
					allPosition = allPosition + position;
					onDanmakuConfigChangedListener.showPosition(position);
					ivDanmakuPositionColorfulDisabled.setVisibility(View.GONE);
				}
			}
		});
		ivDanmakuPositionColorfulDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionColorfulDisabled);

		tvDanmakuAlpha = (TextView) rootView.findViewById(R.id.tvDanmakuAlpha);
		sbDanmakuAlpha = (SeekBar) rootView.findViewById(R.id.sbDanmakuAlpha);
		sbDanmakuAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress becomes a fraction, e.g. progress 75 gives alpha 0.75 and the label
				// 75%.
				float alpha = progress / (float) 100;
				tvDanmakuAlpha.setText(progress + "%");
				// fromUser is false when initDanmakuConfig calls setProgress, so loading saved
				// values only updates the label and does not call the listener.
				if (fromUser && onDanmakuConfigChangedListener != null) {
					onDanmakuConfigChangedListener.changeAlpha(alpha);
				}
			}
		});

		tvDanmakuTextSize = (TextView) rootView.findViewById(R.id.tvDanmakuTextSize);
		sbDanmakuTextSize = (SeekBar) rootView.findViewById(R.id.sbDanmakuTextSize);
		sbDanmakuTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float rate = progress / (float) 100;
				// Progress 0 shows 标准 instead of 0.00; other values show the rate with two
				// decimals, e.g. progress 150 gives 1.50. The listener still receives 0 in the 标准
				// case.
				if (progress == 0) {
					tvDanmakuTextSize.setText("标准");
				} else {
					DecimalFormat df = new DecimalFormat("0.00");
					tvDanmakuTextSize.setText(df.format(rate));
				}
				if (fromUser && onDanmakuConfigChangedListener != null) {
					onDanmakuConfigChangedListener.changeTextSize(rate);
				}
			}
		});

		tvDanmakuMaxNum = (TextView) rootView.findViewById(R.id.tvDanmakuMaxNum);
		sbDanmakuMaxNum = (SeekBar) rootView.findViewById(R.id.sbDanmakuMaxNum);
		sbDanmakuMaxNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The count starts at 5, so progress 0 means 5 and progress 20 means 25;
				// initDanmakuConfig subtracts 5 to go back.
				int maxNum = progress + 5;
				tvDanmakuMaxNum.setText(maxNum + "条");
				if (fromUser && onDanmakuConfigChangedListener != null) {
					onDanmakuConfigChangedListener.changeMaxNum(maxNum);
				}
			}
		});

		tvDanmakuSpeed = (TextView) rootView.findViewById(R.id.tvDanmakuSpeed);
		sbDanmakuSpeed = (SeekBar) rootView.findViewById(R.id.sbDanmakuSpeed);
		sbDanmakuSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float speed = progress / (float) 100;
				// Progress 0 is labelled 默认 and sends speed 0; other values show two decimals,
				// e.g. progress 80 gives 0.80.
				if (progress == 0) {
					tvDanmakuSpeed.setText("默认");
				} else {
					DecimalFormat df = new DecimalFormat("0.00");
					tvDanmakuSpeed.setText(df.format(speed));
				}
				if (fromUser && onDanmakuConfigChangedListener != null) {
					onDanmakuConfigChangedListener.changeSpeed(speed);
				}
			}
		});

		tvDanmakuStokeWidth = (TextView) rootView.findViewById(R.id.tvDanmakuStokeWidth);
		sbDanmakuStokeWidth = (SeekBar) rootView.findViewById(R.id.sbDanmakuStokeWidth);
		sbDanmakuStokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same mapping as text size: 0 shows 标准, otherwise progress / 100 with two
				// decimals, e.g. progress 25 gives 0.25.
				float shadowStokeWidth = progress / (float) 100;
				if (progress == 0) {
					tvDanmakuStokeWidth.setText("标准");
				} else {
					DecimalFormat df = new DecimalFormat("0.00");
					tvDanmakuStokeWidth.setText(df.format(shadowStokeWidth));
				}
				if (fromUser && onDanmakuConfigChangedListener != null) {
					onDanmakuConfigChangedListener.changeStokeWidth(shadowStokeWidth);
				}
			}
		});

		initDanmakuConfig();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Width is recomputed from the current display on every show, e.g. a 1920 px wide screen
		// gives 960; height fills the parent.
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		setWidth(width / 2);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		super.showAtLocation(parent, gravity, x, y);
	}

	private void initDanmakuConfig() {
		// Must run after every view and listener above is set up, because it writes to those views
		// and its setProgress calls run the seek bar handlers.
		allPosition = AppConfig.getDanmakuPosition(mContext);

		// Each overlay is hidden when its position's bit is set in allPosition and shown
		// otherwise, matching the state the click handlers keep.
		if ((allPosition & DanmakuHelper.DanmakuPosition.TOP.getValue()) > 0) {
			ivDanmakuPositionTopDisabled.setVisibility(View.GONE);
		} else {
			ivDanmakuPositionTopDisabled.setVisibility(View.VISIBLE);
		}
		if ((allPosition & DanmakuHelper.DanmakuPosition.BOTTOM.getValue()) > 0) {
			ivDanmakuPositionBottomDisabled.setVisibility(View.GONE);
		} else {
			ivDanmakuPositionBottomDisabled.setVisibility(View.VISIBLE);
		}
		if ((allPosition & DanmakuHelper.DanmakuPosition.RTL.getValue()) > 0) {
			ivDanmakuPositionAllDisabled.setVisibility(View.GONE);
		} else {
			ivDanmakuPositionAllDisabled.setVisibility(View.VISIBLE);
		}
		if ((allPosition & DanmakuHelper.DanmakuPosition.COLORFUL.getValue()) > 0) {
			ivDanmakuPositionColorfulDisabled.setVisibility(View.GONE);
		} else {
			ivDanmakuPositionColorfulDisabled.setVisibility(View.VISIBLE);
		}

		float alpha = AppConfig.getDanmakuAlpha(mContext);
		// Floats are scaled by 100 and truncated by intValue, e.g. 0.755 becomes 75. The handler
		// runs with fromUser false, and the text set next replaces its label with the float form,
		// e.g. 0.75 gives 75.0%.
		sbDanmakuAlpha.setProgress(Float.valueOf(alpha * 100).intValue());
		tvDanmakuAlpha.setText(alpha * 100 + "%");

		float textSize = AppConfig.getDanmakuTextSize(mContext);
		sbDanmakuTextSize.setProgress(Float.valueOf(textSize * 100).intValue());
		// A stored 0 shows 标准; other values print the float directly, e.g. 1.5 shows as 1.5, while
		// a drag to the same point shows 1.50.
		tvDanmakuTextSize.setText(textSize == 0 ? "标准" : (textSize + ""));

		int maxNum = AppConfig.getDanmakuMaxNum(mContext);
		// Inverse of the +5 in the max number handler, e.g. a stored 25 gives progress 20.
		sbDanmakuMaxNum.setProgress(maxNum - 5);
		tvDanmakuMaxNum.setText(maxNum + "条");

		float speed = AppConfig.getDanmakuSpeed(mContext);
		sbDanmakuSpeed.setProgress(Float.valueOf(speed * 100).intValue());
		tvDanmakuSpeed.setText(speed == 0 ? "默认" : (speed + ""));

		float stokeWidth = AppConfig.getDanmakuStokeWidth(mContext);
		sbDanmakuStokeWidth.setProgress(Float.valueOf(stokeWidth * 100).intValue());
		tvDanmakuStokeWidth.setText(stokeWidth == 0 ? "标准" : (stokeWidth + ""));
	}

	// 监听接口
	public interface OnDanmakuConfigChangedListener {
		/**
		 * Receives only the single position value that was switched, not the whole allPosition
		 * set.
		 */
		public void showPosition(int position);

		public void hidePosition(int position);

		/**
		 * changeAlpha, changeTextSize, changeSpeed and changeStokeWidth receive progress divided
		 * by 100, changeMaxNum receives progress plus 5, and all of them fire only for changes the
		 * user makes.
		 */
		public void changeAlpha(float value);

		public void changeTextSize(float value);

		public void changeMaxNum(int value);

		public void changeSpeed(float value);

		public void changeStokeWidth(float value);
	}
}
