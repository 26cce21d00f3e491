/*
 * Displays a full-width grid of top-level channels that slides down under an anchor view and
 * reports the chosen grid index. The caller supplies a TopChannelAdapter through setAdapter. It
 * also registers the listener through setOnTopChannelSelectedListener before the grid can be
 * tapped, since the click handler calls it unchecked. Sizing happens in showAsDropDown rather than
 * in the constructor.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selnedor.tv.adapter.TopChannelAdapter;
import com.norvatix.app.R;

public class TopChannelPopupWindow extends PopupWindow {

    private Context mContext;
    private GridView gvTopChannel;
    /**
     * Root of the inflated layout. It is kept as a field, and the grid is looked up from it.
     */
    private View rootView;

    public void setAdapter(TopChannelAdapter adapter){
        gvTopChannel.setAdapter(adapter);
    }

    private OnTopChannelSelectedListener onTopChannelSelectedListener;

    public void setOnTopChannelSelectedListener(OnTopChannelSelectedListener onTopChannelSelectedListener){
        this.onTopChannelSelectedListener = onTopChannelSelectedListener;
    }

    public interface OnTopChannelSelectedListener{
        public void selectTopChannel(int pos);
    }

    public TopChannelPopupWindow(Context context){
        this.mContext = context;
        // Focusable and outside-touchable, so touches outside the grid and the back key close the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_top_channel, null);
        setContentView(rootView);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
        // The transparent background keeps outside-touch dismissal working on older Android
        // versions, where a null background disables it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_transparent)));
        setAnimationStyle(R.style.anim_slide_from_top);
        gvTopChannel = (GridView)rootView.findViewById(R.id.gvTopChannel);
        gvTopChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the tapped cell's zero-based adapter position.
                onTopChannelSelectedListener.selectTopChannel(position);
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor){
        // Full window width. The height wraps the grid, so a short channel list gives a short
        // popup below the anchor.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        super.showAsDropDown(anchor);
    }
}
