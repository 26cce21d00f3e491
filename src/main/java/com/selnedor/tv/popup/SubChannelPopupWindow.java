/*
 * Drops a full-width grid of sub channels below an anchor view and reports the grid index the user
 * picks. The grid is filled through setAdapter with a SubChannelGridViewAdapter. Picks go to the
 * listener from setOnSubChannelSelectedListener, which must be set before any cell is tapped. A
 * collapse area in the layout closes the popup, as does a touch outside it. The popup slides in
 * using the anim_slide_from_top style.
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

import com.selnedor.tv.adapter.SubChannelGridViewAdapter;
import com.norvatix.app.R;

public class SubChannelPopupWindow extends PopupWindow {

    private Context mContext;
    private GridView gvSubChannel;
    private View layoutCollapse;

    public void setAdapter(SubChannelGridViewAdapter adapter){
        gvSubChannel.setAdapter(adapter);
    }

    private OnSubChannelSelectedListener onSubChannelSelectedListener;

    public void setOnSubChannelSelectedListener(OnSubChannelSelectedListener onSubChannelSelectedListener){
        this.onSubChannelSelectedListener = onSubChannelSelectedListener;
    }

    public interface OnSubChannelSelectedListener{
        public void selectSubChannel(int pos);
    }

    public SubChannelPopupWindow(Context context){
        this.mContext = context;

        // Focus and outside touch make a tap outside the grid, or the back key, dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_sub_channel, null);
        setContentView(contentView);

        setTouchable(true);
        setOutsideTouchable(true);
        update();

        // A background drawable, even a transparent one, is what makes outside-touch dismissal
        // work on older platform versions.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_transparent)));

        // The animation style is applied when the popup is shown and dismissed.
        setAnimationStyle(R.style.anim_slide_from_top);

        gvSubChannel = (GridView)contentView.findViewById(R.id.gvSubChannel);
        gvSubChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes on the grid cell's adapter index, starting at 0.
                onSubChannelSelectedListener.selectSubChannel(position);
            }
        });

        // The collapse view is inside the popup's own layout, so tapping it closes the popup from
        // within, without an outside touch.
        layoutCollapse = contentView.findViewById(R.id.layoutCollapse);
        layoutCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubChannelPopupWindow.this.dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor){
        // Only this one-argument overload sets the size. The popup spans the full window width,
        // and its height follows the grid's content.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        super.showAsDropDown(anchor);
    }
}
