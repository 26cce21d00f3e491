/*
 * Side panel of danmaku display settings that loads the saved values when built and reports each
 * user change to one registered callback object. The constructor inflates the layout, wires four
 * position toggles and five seek bars, then calls initDanmakuConfig, which copies stored values
 * from VideoPlayConfigHelper into the controls. The position toggles share the allPosition field,
 * a combined value of enabled positions. Each click adds a position's value to it or subtracts it,
 * then tells the listener to show or hide that position. Seek bar progress is mapped to a float or
 * a count and passed on only when the user moved the bar, so restoring saved values does not call
 * back. The panel is shown at half the screen width and full height.
 */
package com.norvatix.app.popup;

import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvivio.app.utils.DanmakuUtils;
import com.welvivio.app.utils.VideoPlayConfigHelper;
import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

import java.text.DecimalFormat;

public class DanmakuConfigPopupWindow extends PopupWindow {

    /**
     * Used for inflating the layout, reading resources and display size, and loading the saved
     * settings.
     */
    private AppContext appContext;

    /**
     * Single receiver of every change; the seek-bar handlers skip it while it is null, so it needs
     * to be registered before the user can interact with the panel.
     */
    private OnDanmakuConfigChangedListener onDanmakuConfigChangedListener;

    public void setOnDanmakuConfigChangedListener(OnDanmakuConfigChangedListener onDanmakuConfigChangedListener) {
        this.onDanmakuConfigChangedListener = onDanmakuConfigChangedListener;
    }

    /**
     * Each position has a button and a companion view that is made visible while that position is
     * off; only the companion's visibility changes.
     */
    private ImageView ivDanmakuPositionTop;
    private ImageView ivDanmakuPositionTopDisabled;

    private ImageView ivDanmakuPositionBottom;
    private ImageView ivDanmakuPositionBottomDisabled;

    private ImageView ivDanmakuPositionAll;
    private ImageView ivDanmakuPositionAllDisabled;

    private ImageView ivDanmakuPositionColorful;
    private ImageView ivDanmakuPositionColorfulDisabled;

    private TextView tvDanmakuAlpha;
    private SeekBar sbDanmakuAlpha;

    private TextView tvDanmakuTextSize;
    private SeekBar sbDanmakuTextSize;

    private TextView tvDanmakuMaxNum;
    private SeekBar sbDanmakuMaxNum;

    private TextView tvDanmakuSpeed;
    private SeekBar sbDanmakuSpeed;

    private TextView tvDanmakuShadowStokeWidth;
    private SeekBar sbDanmakuShadowStokeWidth;

    /**
     * Enabled positions as one combined value; initDanmakuConfig tests it with a bitwise AND per
     * position, and the click handlers add or subtract a position's value to switch it.
     */
    private int allPosition;

    public DanmakuConfigPopupWindow(AppContext appContext) {
        this.appContext = appContext;
        // Focusable together with outside-touchable lets a touch outside the window dismiss the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(appContext).inflate(R.layout.popup_video_play_danmaku_config, null);
        setContentView(rootView);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));

        ivDanmakuPositionTop = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionTop);
        // The handler reads ivDanmakuPositionTopDisabled only when tapped, so looking that view up
        // after wiring the listener still works.
        ivDanmakuPositionTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: if allPosition includes TOP, a click subtracts TOP's value, asks the
                // listener to hide that position and shows the disabled view; a second click adds
                // the value back and hides the view again.
                int position = DanmakuUtils.DanmakuPosition.TOP.getValue();
                if (DanmakuUtils.isPositionEnabled(position, allPosition)) {
                    allPosition -= position;
                    onDanmakuConfigChangedListener.hidePosition(position);
                    ivDanmakuPositionTopDisabled.setVisibility(View.VISIBLE);
                } else {
                    allPosition += position;
                    onDanmakuConfigChangedListener.showPosition(position);
                    ivDanmakuPositionTopDisabled.setVisibility(View.GONE);
                }
            }
        });
        ivDanmakuPositionTopDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionTopDisabled);

        ivDanmakuPositionBottom = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionBottom);
        // Same toggle as the top button, for the bottom position and its own disabled view.
        ivDanmakuPositionBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = DanmakuUtils.DanmakuPosition.BOTTOM.getValue();
                if (DanmakuUtils.isPositionEnabled(position, allPosition)) {
                    allPosition -= position;
                    onDanmakuConfigChangedListener.hidePosition(position);
                    ivDanmakuPositionBottomDisabled.setVisibility(View.VISIBLE);
                } else {
                    allPosition += position;
                    onDanmakuConfigChangedListener.showPosition(position);
                    ivDanmakuPositionBottomDisabled.setVisibility(View.GONE);
                }
            }
        });
        ivDanmakuPositionBottomDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionBottomDisabled);

        // Wired to the RTL view ids and the RTL position value, under the All field names.
        ivDanmakuPositionAll = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionRTL);
        ivDanmakuPositionAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = DanmakuUtils.DanmakuPosition.RTL.getValue();
                if (DanmakuUtils.isPositionEnabled(position, allPosition)) {
                    allPosition -= position;
                    onDanmakuConfigChangedListener.hidePosition(position);
                    ivDanmakuPositionAllDisabled.setVisibility(View.VISIBLE);
                } else {
                    allPosition += position;
                    onDanmakuConfigChangedListener.showPosition(position);
                    ivDanmakuPositionAllDisabled.setVisibility(View.GONE);
                }
            }
        });
        ivDanmakuPositionAllDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionRTLDisabled);

        // Same toggle pattern, for the colorful position value.
        ivDanmakuPositionColorful = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionColorful);
        ivDanmakuPositionColorful.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = DanmakuUtils.DanmakuPosition.COLORFUL.getValue();
                if (DanmakuUtils.isPositionEnabled(position, allPosition)) {
                    allPosition -= position;
                    onDanmakuConfigChangedListener.hidePosition(position);
                    ivDanmakuPositionColorfulDisabled.setVisibility(View.VISIBLE);
                } else {
                    allPosition += position;
                    onDanmakuConfigChangedListener.showPosition(position);
                    ivDanmakuPositionColorfulDisabled.setVisibility(View.GONE);
                }
            }
        });
        ivDanmakuPositionColorfulDisabled = (ImageView) rootView.findViewById(R.id.ivDanmakuPositionColorfulDisabled);

        tvDanmakuAlpha = (TextView) rootView.findViewById(R.id.tvDanmakuAlpha);
        sbDanmakuAlpha = (SeekBar) rootView.findViewById(R.id.sbDanmakuAlpha);
        sbDanmakuAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to alpha by dividing by 100, e.g. 75 gives 0.75 and the label
                // "75%".
                float alpha = progress / 100f;
                tvDanmakuAlpha.setText(progress + "%");
                // fromUser is false when initDanmakuConfig calls setProgress, so restoring saved
                // values updates the label without reporting a change.
                if (fromUser && onDanmakuConfigChangedListener != null) {
                    onDanmakuConfigChangedListener.changeAlpha(alpha);
                }
            }
        });

        tvDanmakuTextSize = (TextView) rootView.findViewById(R.id.tvDanmakuTextSize);
        sbDanmakuTextSize = (SeekBar) rootView.findViewById(R.id.sbDanmakuTextSize);
        sbDanmakuTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 shows a fixed label instead of a number; other values show two
                // decimals, e.g. 125 gives "1.25" and 50 gives "0.50".
                float textSize = progress / 100f;
                if (progress == 0) {
                    tvDanmakuTextSize.setText("标准");
                } else {
                    java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
                    tvDanmakuTextSize.setText(df.format(textSize));
                }

                // The float is reported even for progress 0, so the listener receives 0.0 in the
                // labelled case.
                if (fromUser && onDanmakuConfigChangedListener != null) {
                    onDanmakuConfigChangedListener.changeTextSize(textSize);
                }
            }
        });

        tvDanmakuMaxNum = (TextView) rootView.findViewById(R.id.tvDanmakuMaxNum);
        sbDanmakuMaxNum = (SeekBar) rootView.findViewById(R.id.sbDanmakuMaxNum);
        sbDanmakuMaxNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar starts at zero but the count starts at 5, so progress 0 reports 5 and
                // progress 20 reports 25; initDanmakuConfig subtracts 5 to invert this.
                progress += 5;
                tvDanmakuMaxNum.setText(progress + "条");
                if (fromUser && onDanmakuConfigChangedListener != null) {
                    onDanmakuConfigChangedListener.changeMaxNum(progress);
                }
            }
        });

        tvDanmakuSpeed = (TextView) rootView.findViewById(R.id.tvDanmakuSpeed);
        sbDanmakuSpeed = (SeekBar) rootView.findViewById(R.id.sbDanmakuSpeed);
        sbDanmakuSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as text size: 0 shows a fixed label, while 150 shows "1.50" and
                // reports 1.5.
                float speed = progress / 100f;

                if (progress == 0) {
                    tvDanmakuSpeed.setText("默认");
                } else {
                    DecimalFormat df = new java.text.DecimalFormat("0.00");
                    tvDanmakuSpeed.setText(df.format(speed));
                }
                if (fromUser && onDanmakuConfigChangedListener != null) {
                    onDanmakuConfigChangedListener.changeSpeed(speed);
                }
            }
        });

        tvDanmakuShadowStokeWidth = (TextView) rootView.findViewById(R.id.tvDanmakuShadowStokeWidth);
        sbDanmakuShadowStokeWidth = (SeekBar) rootView.findViewById(R.id.sbDanmakuShadowStokeWidth);
        sbDanmakuShadowStokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same divide-by-100 mapping, with its own fixed label for 0.
                float shadowStokeWidth = progress / 100f;

                if (progress == 0) {
                    tvDanmakuShadowStokeWidth.setText("标准");
                } else {
                    DecimalFormat df = new java.text.DecimalFormat("0.00");
                    tvDanmakuShadowStokeWidth.setText(df.format(shadowStokeWidth));
                }
                if (fromUser && onDanmakuConfigChangedListener != null) {
                    onDanmakuConfigChangedListener.changeStokeWidth(shadowStokeWidth);
                }
            }
        });
        // Runs last, once every view field is assigned, since it sets visibility and progress on
        // all of them.
        initDanmakuConfig();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Width is recomputed on every show from the current display metrics, e.g. 1080 px gives
        // 540; height fills the parent. Both are set before super so the window opens at that
        // size.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        setWidth(dm.widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Copies each saved setting into the matching control; no listener call happens here, because
     * position views are set directly and seek bars report fromUser as false.
     */
    private void initDanmakuConfig() {
        allPosition = VideoPlayConfigHelper.getDanmakuPosition(appContext);
        // A position counts as on when its bits overlap allPosition; the disabled view is hidden
        // when on and shown when off.
        if ((allPosition & DanmakuUtils.DanmakuPosition.TOP.getValue()) > 0) {
            ivDanmakuPositionTopDisabled.setVisibility(View.GONE);
        } else {
            ivDanmakuPositionTopDisabled.setVisibility(View.VISIBLE);
        }
        if ((allPosition & DanmakuUtils.DanmakuPosition.BOTTOM.getValue()) > 0) {
            ivDanmakuPositionBottomDisabled.setVisibility(View.GONE);
        } else {
            ivDanmakuPositionBottomDisabled.setVisibility(View.VISIBLE);
        }
        if ((allPosition & DanmakuUtils.DanmakuPosition.RTL.getValue()) > 0) {
            ivDanmakuPositionAllDisabled.setVisibility(View.GONE);
        } else {
            ivDanmakuPositionAllDisabled.setVisibility(View.VISIBLE);
        }
        if ((allPosition & DanmakuUtils.DanmakuPosition.COLORFUL.getValue()) > 0) {
            ivDanmakuPositionColorfulDisabled.setVisibility(View.GONE);
        } else {
            ivDanmakuPositionColorfulDisabled.setVisibility(View.VISIBLE);
        }

        float alpha = VideoPlayConfigHelper.getDanmakuAlpha(appContext);
        // The saved float is scaled by 100 and truncated toward zero, e.g. 0.5 gives 50;
        // setProgress fires onProgressChanged with fromUser false.
        sbDanmakuAlpha.setProgress(Float.valueOf(alpha * 100).intValue());
        // The label is set again after setProgress, so this text, built from the float, shows
        // until the user moves the bar, e.g. 0.5 shows "50.0%".
        tvDanmakuAlpha.setText(alpha * 100 + "%");

        float textSize = VideoPlayConfigHelper.getDanmakuTextSize(appContext);
        sbDanmakuTextSize.setProgress(Float.valueOf(textSize * 100).intValue());
        // Zero shows the fixed label; other values show the float's own string, e.g. 1.5 gives
        // "1.5".
        tvDanmakuTextSize.setText(textSize == 0 ? "标准" : textSize + "");

        int maxNum = VideoPlayConfigHelper.getDanmakuMaxNum(appContext);
        // Inverse of the +5 in the bar handler, e.g. a saved 25 puts the bar at 20.
        sbDanmakuMaxNum.setProgress(maxNum - 5);
        tvDanmakuMaxNum.setText(maxNum + "条");

        float speed = VideoPlayConfigHelper.getDanmakuSpeed(appContext);
        sbDanmakuSpeed.setProgress(Float.valueOf(speed * 100).intValue());
        tvDanmakuSpeed.setText(speed == 0 ? "默认" : speed + "");

        float stokeWidth = VideoPlayConfigHelper.getDanmakuShadowStokeWidth(appContext);
        sbDanmakuShadowStokeWidth.setProgress(Float.valueOf(stokeWidth * 100).intValue());
        tvDanmakuShadowStokeWidth.setText(stokeWidth == 0 ? "标准" : stokeWidth + "");
    }

    /**
     * Callbacks fired as settings change: float values are progress divided by 100, maxNum is
     * progress plus 5, and the position methods receive the value of a single position.
     */
    public interface OnDanmakuConfigChangedListener {

        void changeAlpha(float alpha);

        void changeTextSize(float textSize);

        void changeMaxNum(int maxNum);

        void changeSpeed(float speed);

        void changeStokeWidth(float strokeWidth);

        void hidePosition(int position);

        void showPosition(int position);
    }
}
