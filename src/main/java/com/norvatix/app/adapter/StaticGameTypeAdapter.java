/*
 * Supplies rows for a list of game types in one of two layouts picked by adapterType: a grid cell
 * with an icon and a name, or a horizontal-list cell with a name and a highlight view. The caller
 * sets the list with setTypes, the selected gtype with setCurGameType and the layout with
 * setAdapterType, and the hosting view then pulls rows through getView. Rows whose gtype equals
 * curGameType are drawn as selected. Each branch inflates its own item layout once and caches the
 * child views in a holder kept as the view's tag.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.core.AppContext;

import java.util.List;

/**
 * 静态的游戏类型适配器
 *
 */
public class StaticGameTypeAdapter extends BaseAdapter {

    /**
     * getView compares adapterType against these two strings with equals; a string matching
     * neither skips both branches, so the passed-in view is returned unchanged.
     */
    public static final String TYPE_HLISTVIEW = "HorizontalListView";
    public static final String TYPE_GRIDVIEW = "GridView";

    private List<GameType> types;
    private AppContext appContext;

    //当前的game type
    private String curGameType = "";
    //adapter类型
    private String adapterType = TYPE_GRIDVIEW;

    public StaticGameTypeAdapter(AppContext appContext) {
        this.appContext = appContext;
    }

    public List<GameType> getTypes() {
        return types;
    }

    public void setTypes(List<GameType> types) {
        this.types = types;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows, so nothing is shown until setTypes
        // supplies data.
        return (types == null || types.size() == 0) ? 0 : types.size();
    }

    @Override
    public Object getItem(int i) {
        // No null or range check; it relies on callers only asking for positions below getCount.
        return types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        try {
            if(adapterType.equals(TYPE_GRIDVIEW)){
                GridViewItemHolder viewHolder;
                // A recycled cell already carries its GridViewItemHolder as its tag, so the child
                // lookups run only for newly inflated cells.
                if (view == null) {
                    view = LayoutInflater.from(appContext).inflate(R.layout.page_game_type_grid_view_item, null);
                    viewHolder = new GridViewItemHolder();
                    viewHolder.ivGameType = (ImageView) view.findViewById(R.id.ivGameType);
                    viewHolder.tvGameType = (TextView) view.findViewById(R.id.tvGameType);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (GridViewItemHolder) view.getTag();
                }

                GameType type = types.get(pos);
                String img = type.getImg();
                // Values starting with "http" are loaded from the network with user_portrait as
                // the placeholder. Any other value is a drawable name looked up in this app's
                // package, so an img of "icon_x" resolves to the id of R.drawable.icon_x.
                if(img.startsWith("http")){
                    appContext.setImageView(R.drawable.user_portrait, img, viewHolder.ivGameType);
                } else {
                    //静态图片
                    int resId = appContext.getResources().getIdentifier(img, "drawable", appContext.getApplicationInfo().packageName);
                    // getIdentifier returns 0 when no drawable has that name.
                    viewHolder.ivGameType.setImageResource(resId);
                }

                viewHolder.tvGameType.setText(type.getName());


                //status
                String gtype = type.getGtype();
                //设置背景色
                if (gtype.equals(curGameType)) {
                    // Both outcomes set the background, because a recycled cell may still show the
                    // previous row's highlight.
                    view.setBackgroundColor(appContext.getResources().getColor(R.color.color_bright_gray));
                } else {
                    view.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));
                }
            } else if(adapterType.equals(TYPE_HLISTVIEW)){
                // The horizontal-list branch marks selection with a text color and a highlight
                // view instead of a background.
                HListViewItemHolder viewHolder;
                if (view == null) {
                    view = LayoutInflater.from(appContext).inflate(R.layout.page_game_type_hlist_view_item, null);
                    viewHolder = new HListViewItemHolder();
                   viewHolder.tvGameType = (TextView) view.findViewById(R.id.tvGameType);
                    viewHolder.highlight = view.findViewById(R.id.viewHighlight);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (HListViewItemHolder) view.getTag();
                }

                GameType type = types.get(pos);
                viewHolder.tvGameType.setText(type.getName());


                //status
                String gtype = type.getGtype();
                //设置背景色
                if (gtype.equals(curGameType)) {
                    viewHolder.tvGameType.setTextColor(appContext.getResources().getColor(R.color.color_gold));
                    // INVISIBLE in the other branch keeps the highlight's space, so selected and
                    // unselected cells have the same height.
                    viewHolder.highlight.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvGameType.setTextColor(appContext.getResources().getColor(R.color.color_white));
                    viewHolder.highlight.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the view as far as it was bound is still
            // returned.
            e.printStackTrace();
        }
        return view;
    }

    public String getCurGameType() {
        return curGameType;
    }

    public void setCurGameType(String curGameType) {
        // Only stores the value. Rows show the new selection after the hosting view redraws them,
        // for example after notifyDataSetChanged.
        this.curGameType = curGameType;
    }

    public String getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(String adapterType) {
        // Expected to be TYPE_GRIDVIEW or TYPE_HLISTVIEW, and set before rows are requested,
        // because the holder cast in each branch expects cells from that same branch.
        this.adapterType = adapterType;
    }

    /**
     * Caches the grid cell's children so a recycled cell needs no findViewById calls.
     */
    private class GridViewItemHolder {
        ImageView ivGameType;
        TextView tvGameType;
    }

    private class HListViewItemHolder {
        TextView tvGameType;
        View highlight;
    }
}
