/*
 * Half-width side panel listing recommended videos. Tapping a row sends its index to the
 * registered listener's selectRecommend. The list adapter is supplied later through setAdapter,
 * and the popup is sized only when it is shown.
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
import com.norvatix.app.adapter.VideoPlayRecommendAdapter;
import com.norvatix.app.core.AppContext;

public class RecommendPopupWindow extends PopupWindow {

    private AppContext appContext;

    /**
     * Receives the tapped row index; it has to be set before the list can be tapped.
     */
    private OnRecommendSelectedListener onRecommendSelectedListener;

    private ListView lvRecommend;

    public void setOnRecommendSelectedListener(OnRecommendSelectedListener onRecommendSelectedListener) {
        this.onRecommendSelectedListener = onRecommendSelectedListener;
    }

    /**
     * Safe to call any time after construction, because lvRecommend is assigned in the
     * constructor.
     */
    public void setAdapter(VideoPlayRecommendAdapter adapter) {
        lvRecommend.setAdapter(adapter);
    }

    public RecommendPopupWindow(AppContext appContext) {
        this.appContext = appContext;
        setFocusable(true);
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(appContext).inflate(R.layout.popup_video_play_recommend, null);
        setContentView(rootView);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));
        lvRecommend = (ListView) rootView.findViewById(R.id.lvRecommend);
        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the zero-based row in the adapter, e.g. the first row gives 0, so
                // the listener can look it up in the same data.
                onRecommendSelectedListener.selectRecommend(position);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Sized on every show from the current display, e.g. 1440 px wide gives 720, with height
        // filling the parent.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        setWidth(dm.widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnRecommendSelectedListener {

        void selectRecommend(int position);
    }
}
