/*
 * Pops up the list of recommended videos for the player and passes back the index of the row the
 * user picks. The caller fills the list through setAdapter and receives picks through
 * setOnRecommendSelectedListener. That listener must be registered before the user can tap a row.
 * showAtLocation sizes the window to half the screen width and full height just before it is
 * shown.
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

import com.selnedor.tv.adapter.VideoPlayRecommendAdapter;
import com.norvatix.app.R;

public class RecommendPopupWindow extends PopupWindow {

    private Context mContext;
    private ListView lvRecommend;

    public void setAdapter(VideoPlayRecommendAdapter adapter){
        lvRecommend.setAdapter(adapter);
    }

    private OnRecommendSelectedListener onRecommendSelectedListener;

    public void setOnRecommendSelectedListener(OnRecommendSelectedListener onRecommendSelectedListener){
        this.onRecommendSelectedListener = onRecommendSelectedListener;
    }

    public interface OnRecommendSelectedListener{
        public void selectRecommend(int pos);
    }

    public RecommendPopupWindow(Context context){
        this.mContext = context;

        // Together these make the popup take key focus and close when the user touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_play_recommend, null);
        setContentView(contentView);

        setTouchable(true);
        setOutsideTouchable(true);
        update();

        // The transparent background is still needed. Without a background drawable, older
        // platform versions do not dismiss the popup on outside touch.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_transparent)));

        // The ListView exists only after the layout above is inflated, so setAdapter works only on
        // a fully built instance.
        lvRecommend = (ListView)contentView.findViewById(R.id.lvRecommend);
        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the tapped row's adapter position, starting at 0.
                onRecommendSelectedListener.selectRecommend(position);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Integer division: an odd width such as 1081 px gives 540 px.
        setWidth(displayMetrics.widthPixels / 2);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        super.showAtLocation(parent, gravity, x, y);
    }
}
