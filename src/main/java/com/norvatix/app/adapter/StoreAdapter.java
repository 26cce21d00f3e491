/*
 * Binds a list of Theme skins to grid cells and turns taps in those cells into skin purchase,
 * download and apply actions. getView inflates page_store_griditem once per new cell, caches its
 * widgets in an ItemView holder, and attaches three click listeners. Those listeners read the
 * bound position back from view tags, not from the position the cell was created for. Buy and
 * download taps need appContext.isLogin(); otherwise they send message 1 to the supplied Handler,
 * and when logged in they post SkinBuyEvent or StartLoadSkinEvent on the default EventBus. A cell
 * tap applies a default skin, or a bought and downloaded one, through AppContext and posts
 * SkinChangeEvent, and selectPosition links that tap handler to getView's current-skin marker.
 */
package com.norvatix.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.bean.Theme;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.SkinBuyEvent;
import com.norvatix.event.SkinChangeEvent;
import com.norvatix.event.StartLoadSkinEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 皮肤列表适配器
 */
public class StoreAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "StoreAdapter";
    /**
     * Backing list read by getCount, getItem and every click handler; the handlers index it with
     * positions taken from view tags, so it must still hold those positions when a tap arrives.
     */
    private List<Theme> themes;
    private AppContext appContext;
    /**
     * Receives empty message 1 whenever a buy or download tap happens while appContext.isLogin()
     * is false.
     */
    private Handler mHandler;

    // 当前选中的皮肤位置
    private int selectPosition = -1;
    // 获取皮肤的颜色值
    private int[] colorRes;
    // 获取皮肤的纹理值
    private Bitmap[] bitmapRes;

    /**
     * Keeps the list by reference, so later changes to that same list show up on the next getView.
     */
    public StoreAdapter(AppContext context, List<Theme> list, Handler handler) {
        super();
        themes = list;
        appContext = context;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller has to do that
     * for the grid to redraw.
     */
    public void setThemes(List<Theme> list) {
        themes = list;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Any value other than -1 overrides Theme.isCurrent() for the current-skin marker in getView,
     * and -1 brings the fallback back; the grid is not redrawn from here.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int[] getColorRes() {
        return colorRes;
    }

    public void setColorRes(int[] colorRes) {
        this.colorRes = colorRes;
    }

    public Bitmap[] getBitmapRes() {
        return bitmapRes;
    }

    public void setBitmapRes(Bitmap[] bitmapRes) {
        this.bitmapRes = bitmapRes;
    }

    /**
     * Binding runs after the holder is created or recovered: it refreshes the tags the listeners
     * read, then sets each widget from the Theme at position, setting most widgets both visible
     * and gone so a recycled cell drops what it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView = null;

        // A null convertView means a fresh cell, so widgets are looked up and listeners attached
        // only here; recycled cells reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(appContext).inflate(
                    R.layout.page_store_griditem, null);
            itemView = new ItemView();
            itemView.defImageButton = (ImageButton) convertView
                    .findViewById(R.id.store_grid_def);
            itemView.buyImageButton = (ImageButton) convertView
                    .findViewById(R.id.store_grid_buy);
            // This listener outlives the position it was created for, so it takes the current
            // position from the button's tag, which is reset on every bind.
            itemView.buyImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (appContext.isLogin()) {
                                    SkinBuyEvent event = new SkinBuyEvent();
                                    event.setPos((Integer) v.getTag());
                                    EventBus.getDefault().post(event);
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        });

            itemView.downLoadButton = (ImageButton) convertView
                    .findViewById(R.id.store_grid_download);
            // Keeps the layout's original download icon so a recycled cell that showed the
            // downloaded icon can be switched back when bound to a theme not yet downloaded.
            itemView.downLoadDrawable = itemView.downLoadButton.getDrawable();
            itemView.downLoadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appContext.isLogin()) {
                                // The download button's tag is the holder itself, and the position
                                // comes from the buy button's tag set during the same bind.
                                ItemView itemView = (ItemView)v.getTag();
                                final int position = (Integer) itemView.buyImageButton.getTag();
                                Theme theme = themes.get(position);
                                // For a theme not yet downloaded, the progress bar and a mask
                                // overlay are shown; StartLoadSkinEvent is posted whether or not
                                // the theme is downloaded.
                                if (!theme.isLoad()) {
                                    itemView.mLoadProgressBar.setVisibility(View.VISIBLE);
                                    try {
                                        //更改蒙板规则并设置
                                        View parentHostview = (View)v.getParent().getParent();
                                        ViewGroup.LayoutParams p=itemView.mLoadBackgroundImageView.getLayoutParams();
                                        p.width=parentHostview.getWidth();
                                        p.height=parentHostview.getHeight();
                                        itemView.mLoadBackgroundImageView.setLayoutParams(p);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    itemView.mLoadBackgroundImageView.setVisibility(View.VISIBLE);
                                }
                                StartLoadSkinEvent event = new StartLoadSkinEvent();
                                event.setPosition(position);
                                EventBus.getDefault().post(event);
                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    });
            itemView.curImageView = (ImageView) convertView
                    .findViewById(R.id.store_grid_cur);
            itemView.storeImageView = (ImageView) convertView
                    .findViewById(R.id.store_grid_img);
            itemView.newImageView = (ImageView) convertView
                    .findViewById(R.id.store_grid_new);
            itemView.priceImageView = (ImageView) convertView
                    .findViewById(R.id.store_grid_price);
            itemView.priceTextView = (TextView) convertView
                    .findViewById(R.id.store_grid_price_txt);
            itemView.sizeTextView = (TextView) convertView
                    .findViewById(R.id.store_grid_size_txt);
            itemView.mLoadProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.store_grid_progress_bar);
            itemView.mLoadTextView = (TextView) convertView
                    .findViewById(R.id.store_grid_progress_txt);
            itemView.mLoadBackgroundImageView = (ImageView) convertView
                    .findViewById(R.id.store_grid_progress_bg);
            convertView.setTag(itemView);
            // A cell tap takes the position from sizeTextView's tag; a default theme, or a bought
            // and downloaded one, is applied, and any other theme only shows a toast asking to buy
            // or download first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemView itemView = (ItemView)v.getTag();
                    int pos = (Integer) itemView.sizeTextView.getTag();
                    Theme theme = themes.get(pos);
                    if (theme.isDef()) {// 默认皮肤
                        // Setting selectPosition before notifyDataSetChanged makes the redraw move
                        // the current-skin marker to this cell; the theme id is then saved under
                        // skinType, marked as changed and loaded, and SkinChangeEvent carries the
                        // position.
                        selectPosition = pos;
                        StoreAdapter.this.notifyDataSetChanged();
                        appContext.setProperty("skinType", theme.getId() + "");
                        appContext.setSkinTypeChanged(true);
                        appContext.loadSkin();
                        SkinChangeEvent event = new SkinChangeEvent();
                        event.setPos(pos);
                        EventBus.getDefault().post(event);
                    } else if (theme.isBuy()) {// 已经购买的皮肤
                        if (theme.isLoad())// 已经下载好了的皮肤
                        {
                            // Same apply steps as the default-skin branch above.
                            selectPosition = pos;
                            StoreAdapter.this.notifyDataSetChanged();
                            appContext.setProperty("skinType",
                                    theme.getId() + "");
                            appContext.setSkinTypeChanged(true);
                            appContext.loadSkin();
                            SkinChangeEvent event = new SkinChangeEvent();
                            event.setPos(pos);
                            EventBus.getDefault().post(event);
                        } else {
                            appContext.toast("请先下载皮肤！", Toast.LENGTH_SHORT);
                        }
                    } else {
                        appContext.toast("请先购买皮肤！", Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            // Recycled cell: listeners already exist, so only the data binding below runs.
            itemView = (ItemView) convertView.getTag();
        }

        Theme theme = themes.get(position);
        // These tags are the only link from the shared listeners to the row: the buy button and
        // size text carry the position, and the download button carries the holder.
        itemView.buyImageButton.setTag(position);
        itemView.downLoadButton.setTag(itemView);

        // 是否是默认皮肤
        if (theme.isDef()) {
            // Default themes show only the default badge; bought themes show the download button,
            // disabled with the downloaded icon once loaded; other themes show only the buy
            // button.
            itemView.defImageButton.setVisibility(View.VISIBLE);
            itemView.buyImageButton.setVisibility(View.GONE);
            itemView.downLoadButton.setVisibility(View.GONE);
        } else {
            itemView.defImageButton.setVisibility(View.GONE);
            if (theme.isBuy())// 是否购买
            {
                itemView.buyImageButton.setVisibility(View.GONE);
                itemView.downLoadButton.setVisibility(View.VISIBLE);

                if (theme.isLoad())// 是否下载
                {
                    // A downloaded theme also hides any progress text, bar and mask left over from
                    // its download.
                    itemView.mLoadTextView.setVisibility(View.GONE);
                    itemView.mLoadProgressBar.setVisibility(View.GONE);
                    itemView.mLoadBackgroundImageView.setVisibility(View.GONE);
                    itemView.downLoadButton.setImageDrawable(appContext
                            .getResources().getDrawable(
                                    R.drawable.theme_downloaded));
                    itemView.downLoadButton.setEnabled(false);
                } else {
                    itemView.downLoadButton.setImageDrawable(itemView.downLoadDrawable);
                    itemView.downLoadButton.setEnabled(true);
                }
            } else {
                itemView.buyImageButton.setVisibility(View.VISIBLE);
                itemView.downLoadButton.setVisibility(View.GONE);
            }
        }

        // 是否是免费皮肤
        if (theme.isDef()) {
            // Default themes display a price of 0 whatever theme.getPrice() holds.
            itemView.priceImageView.setVisibility(View.VISIBLE);
            itemView.priceTextView.setText(" 0");
        } else {
            itemView.priceImageView.setVisibility(View.VISIBLE);
            itemView.priceTextView.setText(" " + theme.getPrice());
        }

        // 是否是当前正在使用皮肤
        if (selectPosition != -1) {
            // While selectPosition is -1 the marker follows theme.isCurrent(); once a tap sets it,
            // only that position shows the marker, so after selecting position 3 a theme at
            // position 0 flagged current is shown without it.
            if (position == selectPosition) {
                itemView.curImageView.setVisibility(View.VISIBLE);
            } else {
                itemView.curImageView.setVisibility(View.GONE);
            }
        } else {
            if (theme.isCurrent()) {
                itemView.curImageView.setVisibility(View.VISIBLE);
            } else {
                itemView.curImageView.setVisibility(View.GONE);
            }
        }
        itemView.curImageView.setTag(position);

        // 是否是新皮肤
        if (theme.isNew()) {
            itemView.newImageView.setVisibility(View.VISIBLE);
        } else {
            itemView.newImageView.setVisibility(View.GONE);
        }

        // 皮肤文件大小
        itemView.sizeTextView.setText((theme.getSize() / 1024) + "."
                + (theme.getSize() % 1024 * 10 / 1024) + " MB");
        // The size text above treats getSize() as 1024ths of a MB and keeps one truncated decimal:
        // 2560 gives 2, and 512 * 10 / 1024 = 5, so 2.5 MB. This tag gives the cell-tap listener
        // its position.
        itemView.sizeTextView.setTag(position);

        // 是否显示皮肤图片
        if (theme.getGridImageUrl() != null
                && !theme.getGridImageUrl().equals("")) {
            // Only a non-null, non-empty grid URL is passed to appContext.setImageView; otherwise
            // the bundled def_grid_img placeholder replaces whatever a recycled cell showed.
            appContext.setImageView(-1, "" + theme.getGridImageUrl(), itemView.storeImageView);
        } else {
            itemView.storeImageView
                    .setImageResource(R.drawable.def_grid_img);
        }
        return convertView;
    }

    /**
     * Holder stored as the cell's tag so recycled cells skip findViewById; downLoadDrawable is the
     * layout's original download icon, not a view.
     */
    public static class ItemView {
        ImageButton defImageButton;
        ImageButton buyImageButton;
        ImageButton downLoadButton;
        Drawable downLoadDrawable;
        ImageView curImageView;
        ImageView storeImageView;
        ImageView newImageView;
        ImageView priceImageView;
        TextView priceTextView;
        TextView sizeTextView;
        ProgressBar mLoadProgressBar;
        public TextView mLoadTextView;
        ImageView mLoadBackgroundImageView;
    }
}
