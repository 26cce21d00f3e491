/*
 * Half-width side panel listing available resolutions. A tapped row's index goes to the registered
 * listener's changeResolution. The adapter is attached later through setAdapter, and the width is
 * taken from the display on each show.
 */
package com.norvatix.app.popup;

import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvatix.app.R;
import com.norvatix.app.adapter.ResolutionAdapter;
import com.norvatix.app.core.AppContext;

public class ResolutionPopupWindow extends PopupWindow {

    private AppContext appContext;

    /**
     * Receives the tapped row index; it has to be set before the list can be tapped.
     */
    private OnResolutionChangedListener onResolutionChangedListener;

    public void setOnResolutionChangedListener(OnResolutionChangedListener onResolutionChangedListener) {
        this.onResolutionChangedListener = onResolutionChangedListener;
    }

    private ListView lvResolution;

    /**
     * Safe to call any time after construction, because lvResolution is assigned in the
     * constructor.
     */
    public void setAdapter(ResolutionAdapter adapter) {
        lvResolution.setAdapter(adapter);
    }

    public ResolutionPopupWindow(AppContext appContext) {
        this.appContext = appContext;
        setFocusable(true);
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(appContext).inflate(R.layout.popup_video_play_resolution, null);
        setContentView(rootView);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));

        lvResolution = (ListView) rootView.findViewById(R.id.lvResolution);
        lvResolution.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the zero-based row index, e.g. the second row gives 1, so the listener
                // can pick the matching entry from its own adapter data.
                onResolutionChangedListener.changeResolution(position);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Width is half the display width in pixels, recomputed on each show before super opens
        // the window; height fills the parent.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        setWidth(dm.widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnResolutionChangedListener {

        void changeResolution(int position);
    }
}
