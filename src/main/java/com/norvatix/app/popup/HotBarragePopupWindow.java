/*
 * Half-width side panel listing hot barrage entries, which reports the tapped row to one
 * registered listener. The caller supplies the list adapter through setAdapter after construction,
 * and the row index is passed to selectHotBarrage unchanged.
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
import com.norvatix.app.adapter.HotBarrageAdapter;
import com.norvatix.app.core.AppContext;

public class HotBarragePopupWindow extends PopupWindow {

    private AppContext appContext;

    /**
     * Receives the tapped row index; it has to be set before the list can be tapped.
     */
    private OnHotBarrageSelectedListener onHotBarrageSelectedListener;

    public void setOnHotBarrageSelectedListener(OnHotBarrageSelectedListener onHotBarrageSelectedListener) {
        this.onHotBarrageSelectedListener = onHotBarrageSelectedListener;
    }

    private ListView lvBarrage;

    /**
     * Can be called any time after construction, because the constructor assigns lvBarrage.
     */
    public void setAdapter(HotBarrageAdapter adapter) {
        lvBarrage.setAdapter(adapter);
    }

    public HotBarragePopupWindow(AppContext appContext) {
        this.appContext = appContext;
        setFocusable(true);
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(appContext).inflate(R.layout.popup_video_play_hot_barrage, null);
        setContentView(rootView);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));

        lvBarrage = (ListView) rootView.findViewById(R.id.lvHotBarrage);
        lvBarrage.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the ListView position, a zero-based index into the adapter's rows, e.g.
                // the third row gives 2.
                onHotBarrageSelectedListener.selectHotBarrage(position);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Width is half the current display width in pixels and is set on each show, before super
        // opens the window.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        setWidth(dm.widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnHotBarrageSelectedListener {

        void selectHotBarrage(int position);
    }
}
