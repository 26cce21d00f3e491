/*
 * Shows the hot barrage entries as a list in a popup and reports which row the user taps. The list
 * content comes from whatever HotBarrageAdapter is passed to setAdapter. Taps go to the listener
 * given to setOnHotBarrageSelectedListener. That listener has to be set before the first tap,
 * because the click handler calls it directly. Width and height are set each time showAtLocation
 * runs, not in the constructor.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnedor.tv.adapter.HotBarrageAdapter;
import com.norvatix.app.R;

public class HotBarragePopupWindow extends PopupWindow {

    private Context mContext;
    private ListView lvBarrage;

    public void setAdapter(HotBarrageAdapter adapter){
        lvBarrage.setAdapter(adapter);
    }

    private OnHotBarrageSelectedListener onHotBarrageSelectedListener;

    public void setOnHotBarrageSelectedListener(OnHotBarrageSelectedListener onHotBarrageSelectedListener){
        this.onHotBarrageSelectedListener = onHotBarrageSelectedListener;
    }

    public interface OnHotBarrageSelectedListener{
        public void selectHotBarrage(int pos);
    }

    public HotBarragePopupWindow(Context context){
        this.mContext = context;

        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, close
        // it.
        setFocusable(true);
        setOutsideTouchable(true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_play_hot_barrage, null);
        setContentView(contentView);

        setTouchable(true);
        setOutsideTouchable(true);
        update();

        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // Android versions, so the drawable stays even though it is transparent.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_transparent)));

        lvBarrage = (ListView)contentView.findViewById(R.id.lvHotBarrage);
        lvBarrage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the zero-based row index in the adapter, passed on unchanged.
                onHotBarrageSelectedListener.selectHotBarrage(position);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
        // The size is worked out at each show, so a rotation between shows is picked up. A screen
        // 1920 px wide gives a popup 960 px wide and as tall as the window.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        setWidth(displayMetrics.widthPixels / 2);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        super.showAtLocation(parent, gravity, x, y);
    }
}
