/*
 * Runs the skin store screen: it lists purchasable themes in a grid, shows a looping three-image
 * banner, and handles buying, downloading and switching skins. Theme lists, banner addresses,
 * purchases and skin archives are fetched on worker threads or AsyncTasks, and results come back
 * as Messages to Handlers on the main thread, which update the shared theme list, the adapter and
 * the stored user properties. EventBus events from other screens start a purchase, a download or a
 * skin switch, and mHandler shows or hides a blocking overlay around that work. The banner
 * ViewPager has one duplicate page at each end, and onPageSelected jumps from those to the
 * matching real page so scrolling appears endless.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.HttpHelper;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.StoreAdapter;
import com.norvatix.app.bean.Theme;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;
import com.norvatix.event.SkinBuyEvent;
import com.norvatix.event.SkinChangeEvent;
import com.norvatix.event.SkinLoadEvent;
import com.norvatix.event.StartLoadSkinEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the onEvent methods only
 * receive events while the activity exists.
 */
public class StoreActivity extends BaseFragmentActivity {

    private static final String TAG = "StoreActivity";

    /**
     * Index of the last selected banner page (0 to 4); mBannerHandler advances the pager from this
     * value on each timer tick.
     */
    private int curPosition;
    /**
     * Holds exactly three banner images: the bundled default image three times until
     * loadBitmapTask replaces it with the downloaded ones. Its length also fixes the pager's page
     * count.
     */
    private Bitmap[] bannerBitmaps;
    /**
     * Banner image addresses from the server, kept once bannerHandler has checked there are
     * exactly three.
     */
    private String[] bannerUrls;
    /**
     * Receives the auto-scroll ticks from the Timer thread and moves the ViewPager on the main
     * thread.
     */
    private Handler mBannerHandler;

    private View mBackView;

    private View mShowAreaView;

    private GridView mGridView;
    /**
     * The same list object is handed to StoreAdapter, so the clear and refill in themeHandler
     * change what the grid shows once notifyDataSetChanged runs.
     */
    private List<Theme> mThemes;
    private List<Theme> curThemes;
    private StoreAdapter mAdapter;

    private View mVipView;

    private Button mStartVipButton;

    /**
     * Created only after the banner images download; it fires the auto-scroll ticks and is
     * cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Set in onDestroy so a banner download that finishes late does not start a timer for a
     * finished screen.
     */
    private boolean mDestroyed = false;

    private int mScreenWidth;
    private LayoutInflater mLayoutInflater;

    private List<ImageView> mViewPageList;
    private MyPageAdapter mViewPagerAdapter;

    private ImageView mVierpageIndicator1;
    private ImageView mVierpageIndicator2;
    private ImageView mVierpageIndicator3;
    private ImageView mVierpageIndicator4;
    private ViewPager mViewPager;
    /**
     * Four indicator dots; only the first three match banner pages and the fourth is hidden in
     * initView.
     */
    private ImageView[] mViewPageIndicators;

    /**
     * Full-screen overlay shown while a new skin is applied.
     */
    private View mLoadingView;
    /**
     * Second full-screen overlay shown while a purchase request runs; mHandler toggles it.
     */
    private View mBuyLoadingView;

    private AppContext appContext;

    /**
     * Created on the main thread as a field, so handleMessage runs there even though loadTheme
     * posts from a worker thread. what 1 carries the server's theme list in obj; anything else
     * means the load failed.
     */
    private Handler themeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    final List<Theme> tempThemes = (List<Theme>) msg.obj;
                    // Builds the built-in default theme with id 0 that always heads the list,
                    // ahead of the server's themes; it is free and flagged as default.
                    Theme theme = new Theme();
                    theme.setId(0);
                    theme.setName("def");
                    theme.setDescription("默认主题");
                    theme.setPrice(0);
                    theme.setBannerImageUrl("");
                    theme.setGridImageUrl("");
                    theme.setThemeUrl("");
                    theme.setSize(1543);
                    theme.setDef(true);
                    // Clearing first keeps a repeated load from stacking a second default entry
                    // and duplicate server themes.
                    mThemes.clear();
                    mThemes.add(theme);
                    mThemes.addAll(tempThemes);
                    String curTheme = appContext.getProperty("skinType");
                    // With no stored skin the default theme's id "0" is used, so the default entry
                    // is marked current.
                    if (curTheme == null) {
                        curTheme = "0";
                    }
                    int curId = Integer.parseInt(curTheme);
                    for (Theme tempTheme : mThemes) {
                        int id = tempTheme.getId();
                        if (curId == id)
                            tempTheme.setCurrent(true);
                        // Reads the "<id>_loaded" flag that loadThemeHandler stores after a
                        // download, so finished downloads stay marked across visits.
                        if (null != appContext.getProperty(id + "_loaded")
                                && appContext.getProperty(id + "_loaded").equals("true")) {
                            tempTheme.setLoad(true);
                        }
                        if (tempTheme.isBuy() || tempTheme.isDef()) {
                            curThemes.add(tempTheme);
                        }
                    }

                    mAdapter.setThemes(mThemes);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
                // Reached for -1, which loadTheme sends when the client returns null or throws.
                default: {
                    appContext.toast("皮肤加载失败", Toast.LENGTH_SHORT);
                }
            }

        }

    };

    /**
     * what 1 carries the banner address array. A -1 message from a failed fetch matches no case,
     * so the default images stay without a toast.
     */
    private Handler bannerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    bannerUrls = (String[]) msg.obj;
                    // Exactly three addresses are needed because loadBitmapTask reads params[0] to
                    // params[2] and the pager is built for three real pages.
                    if (bannerUrls == null || bannerUrls.length != 3) {
                        appContext.toast("推荐皮肤数据错误", Toast.LENGTH_SHORT);
                    } else {
                        loadBitmapTask task = new loadBitmapTask();
                        task.execute(bannerUrls);
                    }
                    break;
                }

            }

        }

    };

    /**
     * Gets the outcome of buyTheme: what 1 with the grid position in arg1 on success, -1 on
     * failure or exception.
     */
    private Handler buyThemeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Cleared before the switch so any result, success or failure, lets
            // onEvent(SkinBuyEvent) start another purchase.
            isBuying = false;
            switch (msg.what) {
                case 1: {
                    int pos = msg.arg1;
                    Theme theme = (Theme) mAdapter.getItem(pos);
                    theme.setBuy(true);

                    // Charges the price locally: with a stored gold of 100 and a price of 30, "70"
                    // is written back to "user.gold".
                    String goldStr = appContext.getProperty("user.gold");
                    int gold = Integer.parseInt(goldStr);
                    gold -= theme.getPrice();

                    appContext.setProperty("user.gold", gold + "");
                    mAdapter.notifyDataSetChanged();
                    appContext.toast(
                            "您花费" + theme.getPrice() + "金币购买<" + theme.getName() + ">成功", Toast.LENGTH_SHORT);
                    break;
                }
                default:
                    appContext.toast("购买皮肤失败！", Toast.LENGTH_SHORT);
            }
        }

    };

    /**
     * Gets the outcome of ThemeLoadTask: what 1 with the grid position in arg1 once the archive is
     * saved, -1 otherwise.
     */
    private Handler loadThemeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    int pos = msg.arg1;
                    Theme theme = (Theme) mAdapter.getItem(pos);
                    theme.setLoad(true);
                    mAdapter.notifyDataSetChanged();
                    // Persisting the flag lets themeHandler mark the theme as downloaded on the
                    // next load of the list.
                    appContext.setProperty(theme.getId() + "_loaded", "true");
                    break;
                }
                default:
                    appContext.toast("皮肤下载失败！", Toast.LENGTH_SHORT);
            }
        }

    };

    /**
     * Handed to StoreAdapter and also posted to from buyTheme's worker thread; because it lives on
     * the main thread, the overlay visibility changes run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // show the buying overlay
                case JGConstant.LoadingShow:
                    if (mBuyLoadingView != null) {
                        mBuyLoadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                // hide the buying overlay
                case JGConstant.LoadingHide:
                    if (mBuyLoadingView != null) {
                        mBuyLoadingView.setVisibility(View.GONE);
                    }
                    break;
                // the adapter's buy or download button while not logged in
                case 1:
                    startActivity(new Intent(appContext, LoginActivity.class));
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loading overlays, the default banner bitmap and the views are set up before the
        // theme and banner requests start in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_store);
        appContext = (AppContext) getApplicationContext();
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mLayoutInflater = this.getLayoutInflater();

        // Must be paired with the unregister in onDestroy; the onEvent methods below are the
        // subscriber methods.
        EventBus.getDefault().register(this);

        // Added on top of the layout with addContentView so it covers the whole screen when
        // visible.
        mLoadingView = this.getLayoutInflater().inflate(R.layout.page_loading, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(mLoadingView, params);
        mLoadingView.setVisibility(View.GONE);
        // An empty click listener makes the overlay clickable, so taps are consumed instead of
        // reaching the grid below.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Reuses the same full-screen params; its click listener tells the user to wait instead of
        // ignoring the tap.
        mBuyLoadingView = this.getLayoutInflater().inflate(R.layout.page_loading, null);
        addContentView(mBuyLoadingView, params);
        TextView tv_msg = (TextView) mBuyLoadingView.findViewById(R.id.tv_loading_msg);
        tv_msg.setText("在购买呢...");
        mBuyLoadingView.setVisibility(View.GONE);
        mBuyLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appContext.toast("正在购买，再稍等会。。。", Toast.LENGTH_SHORT);
            }
        });

        // Decodes the bundled banner image; on OutOfMemoryError it retries at reduced size.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory
                    .decodeResource(this.getResources(), R.drawable.def_banner_img);
        } catch (OutOfMemoryError e) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 2 halves width and height, so the decoded bitmap needs about a
                // quarter of the memory.
                opts.inSampleSize = 2;
                bitmap = BitmapFactory
                        .decodeResource(this.getResources(), R.drawable.def_banner_img, opts);
            } catch (Exception e1) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without any banner bitmap the screen cannot show its header, so the user is told and the
        // activity finishes.
        if (bitmap == null) {
            appContext.toast("您手机的内存太低了，无法加载皮肤！", Toast.LENGTH_SHORT);
            this.finish();
        }
        // Must be set before initView, which sizes the page list from bannerBitmaps.length (3 + 2
        // = 5 pages).
        bannerBitmaps = new Bitmap[]{bitmap, bitmap, bitmap};
        initView();
        changeSkin();
        changeColor();

        // Only posted to by the Timer set up in loadBitmapTask.onPostExecute, which runs after
        // onCreate, so the handler exists before the first tick.
        mBannerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // Moves one page forward up to page 4; from page 3 it reaches 4, whose
                        // onPageSelected jumps back to page 1. Page 4 or above wraps straight to
                        // 0.
                        if (curPosition < 4) {
                            mViewPager.setCurrentItem(++curPosition);
                        } else {
                            mViewPager.setCurrentItem(0);
                        }

                        break;
                    }
                }
            }

        };

    }

    @Override
    protected void initView() {

        mBackView = findViewById(R.id.store_back_img);
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoreActivity.this.finish();
            }
        });

        mShowAreaView = findViewById(R.id.store_show_area);

        // Both lists are created before the adapter because StoreAdapter receives mThemes
        // directly.
        mThemes = new ArrayList<Theme>();
        curThemes = new ArrayList<Theme>();

        // The adapter gets mHandler so its buttons can ask for login (what 1) or toggle the
        // overlay.
        mAdapter = new StoreAdapter(appContext, mThemes, mHandler);

        mGridView = (GridView) findViewById(R.id.store_gridview);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mVipView = findViewById(R.id.store_vip_area);
        mVipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreActivity.this, VipIntroduce.class);
                intent.putExtra("type", VipIntroduce.VIP);
                StoreActivity.this.startActivity(intent);
            }
        });
        // VIP users ("1") do not see the VIP promotion area.
        String vip = appContext.getProperty("user.vip");
        if (null != vip && vip.equals("1")) {
            mVipView.setVisibility(View.GONE);
        }

        mStartVipButton = (Button) findViewById(R.id.store_vip_start);
        mStartVipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreActivity.this, RechargeActivity.class);

                StoreActivity.this.startActivity(intent);
            }
        });

        // one extra page on each side so the banner can loop
        mViewPageList = new ArrayList<>();
        // Five pages for three banners: page 0 mirrors the last banner, pages 1 to 3 are the real
        // ones, page 4 mirrors the first.
        for (int index = 0, length = (bannerBitmaps.length + 2); index < length; index++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(viewPagerImageViewParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mViewPageList.add(imageView);
        }
        mViewPagerAdapter = new MyPageAdapter(mViewPageList);
        mViewPager = (ViewPager) findViewById(R.id.store_header);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Page 0 is selected before the listener exists; the move to page 1 further down happens
        // after it is set, so onPageSelected runs for it.
        mViewPager.setCurrentItem(0);

        mVierpageIndicator1 = (ImageView) findViewById(R.id.store_viewpager_tab0);
        mVierpageIndicator2 = (ImageView) findViewById(R.id.store_viewpager_tab1);
        mVierpageIndicator3 = (ImageView) findViewById(R.id.store_viewpager_tab2);
        mVierpageIndicator4 = (ImageView) findViewById(R.id.store_viewpager_tab3);
        // Only three banners exist, so the fourth dot is hidden.
        mVierpageIndicator4.setVisibility(View.GONE);
        mViewPageIndicators = new ImageView[]{mVierpageIndicator1, mVierpageIndicator2, mVierpageIndicator3, mVierpageIndicator4};
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                curPosition = position;

                try {
                    // Resets every dot first so exactly one, or none, is highlighted after each
                    // page change.
                    for (ImageView imageView : mViewPageIndicators) {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.banner_unselected));
                    }

                    // Real pages 1 to 3 light dots 0 to 2; the edge pages 0 and 4 light none
                    // before the jump below.
                    if (position > 0 && position < 4) {
                        mViewPageIndicators[position - 1].setImageDrawable(getResources()
                                .getDrawable(R.drawable.banner_selected));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int pageIndex = position;

                // jump from the edge pages back to the matching real page
                if (position == 0) {
                    pageIndex = bannerBitmaps.length;
                } else if (position == bannerBitmaps.length + 1) {
                    pageIndex = 1;
                }
                // Example: arriving at page 4 gives pageIndex 1, so the pager jumps to page 1
                // without animation, which fires onPageSelected(1) and sets curPosition to 1;
                // arriving at page 0 jumps to page 3.
                if (position != pageIndex) {
                    mViewPager.setCurrentItem(pageIndex, false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Starts on the first real page, which lights the first dot through onPageSelected.
        mViewPager.setCurrentItem(1);

        // Guests request the theme list with user id -1 and an empty token.
        if (appContext.isLogin()) {
            loadTheme(appContext.getLoginId(), appContext.getLoginToken());
        } else {
            loadTheme(-1, "");
        }
        loadThemeBanner();

    }

    /**
     * Fetches the theme list on a new thread and hands it to themeHandler as what 1; a null list
     * or any exception is reported as -1.
     */
    private void loadTheme(final int user_id, final String user_token) {
        new Thread() {

            @Override
            public void run() {
                try {
                    List<Theme> themes = AppClientV2.getThemes(appContext, user_id, user_token);
                    if (null != themes) {
                        Message msg = themeHandler.obtainMessage(1);
                        msg.obj = themes;
                        themeHandler.sendMessage(msg);
                    } else {
                        themeHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    themeHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Fetches the banner addresses on a new thread and hands them to bannerHandler as what 1, or
     * -1 on null or exception.
     */
    private void loadThemeBanner() {
        new Thread() {

            @Override
            public void run() {
                try {
                    String[] banners = AppClientV2.getThemebanners(appContext);
                    if (null != banners) {
                        Message msg = bannerHandler.obtainMessage(1);
                        msg.obj = banners;
                        bannerHandler.sendMessage(msg);
                    } else {
                        bannerHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    bannerHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Handles two stages of a purchase. When isBuy is false it opens BuySkin for the item; when
     * true it sends the actual purchase request.
     */
    public void onEvent(SkinBuyEvent event) {

        if (!event.isBuy()) {
            int pos = event.getPos();
            Theme theme = (Theme) mAdapter.getItem(pos);
            if (null != theme) {
                int price = theme.getPrice();
                String gold = appContext.getProperty("user.gold");

                if (gold != null) {
                    try {
                        // Mode 2 when the theme costs something and gold is short, mode 1
                        // otherwise: with 20 gold and a price of 50 it is mode 2, and a free theme
                        // is always mode 1.
                        if (price != 0 && Integer.parseInt(gold) < price) {
                            Intent intent = new Intent(StoreActivity.this, BuySkin.class);
                            intent.putExtra("mode", 2);
                            intent.putExtra("pos", pos);
                            intent.putExtra("theme", theme);
                            this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(StoreActivity.this, BuySkin.class);
                            intent.putExtra("mode", 1);
                            intent.putExtra("pos", pos);
                            intent.putExtra("theme", theme);
                            this.startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "购买皮肤解析用户金币错误");
                    }

                } else {
                    Log.e(TAG, "购买皮肤获取用户金币错误");
                }
            } else {
                Log.e(TAG, "购买皮肤事件参数出错");
            }
        } else {
            // The confirmed stage only buys when the position is valid, no purchase is running and
            // the theme is not owned yet.
            int pos = event.getPos();
            if (pos >= 0) {
                if (!isBuying) {
                    Theme theme = (Theme) mAdapter.getItem(pos);
                    if (!theme.isBuy()) {
                        // Set before the thread starts so a second confirmation arriving meanwhile
                        // is ignored; buyThemeHandler clears it.
                        isBuying = true;
                        buyTheme(theme, pos);
                    }
                }
            } else {
                Log.e(TAG, "购买皮肤返回参数错误");
            }

        }

    }

    /**
     * When a reload is signalled, the skin is reapplied to this screen, the skin overlay is hidden
     * and the grid redraws.
     */
    public void onEvent(SkinLoadEvent event) {
        if (event.isReload()) {

            changeSkin();
            changeColor();
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }
            AppContext.isSkinReLoad = true;
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Either switches to an already downloaded theme or starts downloading it, depending on the
     * theme's loaded flag.
     */
    public void onEvent(final StartLoadSkinEvent event) {

        String type = appContext.getProperty("skinType");
        if (type == null) {
            type = "0";
        }

        int pos = event.getPosition();

        // Converts the list position to a child index among the visible cells: position 7 with
        // first visible 4 gives child 3. A cell scrolled off screen yields null.
        View view = mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());

        StoreAdapter.ItemView itemView = null;
        if (null != view) {
            try {
                itemView = (StoreAdapter.ItemView) view.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The theme is taken from the adapter's list by position, independent of whether its cell
        // is visible.
        Theme theme = mAdapter.getThemes().get(pos);

        if (theme.isLoad()) {
            // Switching to the skin already in use is skipped with a notice.
            if (!type.equals(theme.getId() + "")) {
                mHandler.sendEmptyMessage(JGConstant.LoadingShow);
                // The new skin id goes into both the app's property store and the "setting.cfg"
                // preferences.
                appContext.setProperty("skinType", theme.getId() + "");

                SharedPreferences setting = getSharedPreferences("setting.cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("skinType", theme.getId() + "");
                editor.commit();

                appContext.setSkinTypeChanged(true);
                appContext.loadSkin();
                // loadNewSkin sends LoadingHide, which hides the overlay shown just above by LoadingShow.
                loadNewSkin();
            } else {
                appContext.toast("您当前正在使用这套皮肤，无需替换！", Toast.LENGTH_SHORT);
            }
        } else {
            if (appContext.isCanLoad()) {
                // A download needs the visible cell's progress text, so an off-screen item starts
                // nothing.
                if (null != itemView) {
                    // The theme id becomes the archive name, so theme 5 is saved as
                    // skins_rar/5.zip.
                    ThemeLoadTask task = new ThemeLoadTask(itemView.mLoadTextView, theme.getId() + "", pos);
                    task.execute(theme.getThemeUrl());
                }
            } else {
                appContext.toast("当前网络状态不允许下载！", Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Applies the newly selected skin behind the overlay; loadNewSkin hides it again at the end.
     */
    public void onEvent(SkinChangeEvent event) {
        mHandler.sendEmptyMessage(JGConstant.LoadingShow);
        loadNewSkin();
    }

    /**
     * Reapplies skin images and colours, hides the overlay and redraws the grid so its cells pick
     * up the new skin.
     */
    public void loadNewSkin() {

        changeSkin();
        changeColor();
        mHandler.sendEmptyMessage(JGConstant.LoadingHide);
        AppContext.isSkinReLoad = true;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the purchase request on a new thread; buyThemeHandler gets what 1 with pos in arg1 on
     * success and -1 on failure or exception.
     */
    private void buyTheme(final Theme theme, final int pos) {
        new Thread() {

            @Override
            public void run() {
                try {
                    // Messages LoadingShow and LoadingHide show and hide the buying overlay. They are posted from
                    // this worker thread so that mHandler changes the view on the main thread. LoadingHide
                    // is also sent on the exception path, so the overlay never stays up.
                    mHandler.sendEmptyMessage(JGConstant.LoadingShow);
                    boolean isSuccess = AppClientV2.buyTheme(appContext, appContext.getLoginId(),
                            appContext.getLoginToken(), theme.getId());
                    mHandler.sendEmptyMessage(JGConstant.LoadingHide);
                    if (isSuccess) {
                        Message msg = buyThemeHandler.obtainMessage(1);
                        msg.arg1 = pos;
                        buyThemeHandler.sendMessage(msg);
                    } else {
                        buyThemeHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    buyThemeHandler.sendEmptyMessage(-1);
                    mHandler.sendEmptyMessage(JGConstant.LoadingHide);
                }
            }
        }.start();
    }

    @Override
    protected void changeSkin() {

        try {
            View view = findViewById(R.id.store_header_skin_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);

            ImageView imageView = (ImageView) findViewById(R.id.store_back_img);
            ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void changeColor() {

        try {

            TextView textview = (TextView) findViewById(R.id.store_title);
            ImageUtils.setSkinColor(textview, "color_head_title");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads one theme archive, reports percent progress to the item's text view and notifies
     * loadThemeHandler of the result.
     */
    private class ThemeLoadTask extends
            AsyncTask<String, Integer, String> {

        /**
         * Held weakly so the running download does not keep a grid cell alive; each use checks for
         * null.
         */
        private WeakReference<TextView> textViewReference;
        private String type;
        private int pos;

        public ThemeLoadTask(TextView tv, String type, int pos) {
            textViewReference = new WeakReference<TextView>(tv);
            this.type = type;
            this.pos = pos;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used: the theme's archive address.
            String url = params[0];
            String filename = type;
            Log.v(TAG, "filename:" + filename);
            if (url != null) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // Any status other than 200 ends the download with null, which becomes a
                    // failure message.
                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return null;
                    }
                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
                    // An unknown length (-1) or zero skips writing, so downloaded stays 0 and the
                    // task reports failure.
                    int totalSize = (int) httpEntity.getContentLength();
                    long downloaded = 0;
                    if (totalSize > 0 && inputStream != null) {
                        // Creates the skins_rar directory under the app's files directory on first
                        // use.
                        File file = new File(appContext.getFilesDir(), "skins_rar");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File staticFile = new File(appContext.getFilesDir(), "skins_rar"
                                + File.separator + filename + ".zip");
                        fileOutputStream = new FileOutputStream(staticFile);
                        int length = 0;
                        byte[] buffer = new byte[1024];
                        while ((length = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                            downloaded += length;
                            // Percent is bytes so far over total: 1024 of 2048 bytes gives 50. The
                            // multiply happens on a long, so large files do not overflow.
                            publishProgress((int) (downloaded * 100 / totalSize));
                        }
                    }
                    // A non-null result signals success to onPostExecute. null comes from a
                    // missing URL, an error status, an empty download or any caught exception.
                    if (downloaded > 0) {
                        return "";
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (null != fileOutputStream) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                if (textViewReference != null) {
                    TextView view = textViewReference.get();
                    if (view != null) {
                        view.setText("100%");
                    }
                }
                Message msg = loadThemeHandler.obtainMessage(1);
                msg.arg1 = pos;
                loadThemeHandler.sendMessage(msg);
            } else {
                loadThemeHandler.sendEmptyMessage(-1);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int percent = values[0];
            if (textViewReference != null) {
                TextView view = textViewReference.get();
                if (view != null) {
                    view.setText(percent + "%");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Downloads the three banner images in address order and then starts the auto-scroll timer.
     */
    private class loadBitmapTask extends AsyncTask<String, Integer, Bitmap[]> {

        @Override
        protected Bitmap[] doInBackground(String... params) {
            Bitmap[] bitmaps = null;
            try {
                // Any exception while fetching leaves bitmaps null, so the default banner stays
                // and no timer starts.
                bitmaps = new Bitmap[]{HttpHelper.getImage(params[0] + "", "utf-8"),
                        HttpHelper.getImage(params[1] + "", "utf-8"),
                        HttpHelper.getImage(params[2] + "", "utf-8"),};
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {

            // Nothing is swapped in or scheduled when the download failed or the activity is
            // already destroyed.
            if (null != bitmaps && !mDestroyed) {
                try {
                    // instantiateItem reads bannerBitmaps whenever a page is created, so pages
                    // created afterwards show the new images.
                    synchronized (bannerBitmaps) {
                        bannerBitmaps = bitmaps;
                    }

                    // auto-scroll the banner
                    timer = new Timer();
                    // First tick after 1000 ms, then every 3000 ms; the Timer thread only posts to
                    // mBannerHandler, which moves the pager on the main thread.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            mBannerHandler.sendEmptyMessage(1);
                        }
                    }, 1000, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Serves the five pre-built ImageViews, filling each from bannerBitmaps when it is created.
     */
    public class MyPageAdapter extends PagerAdapter {

        private List<ImageView> listviews;

        public MyPageAdapter(List<ImageView> mListViews) {
            listviews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the bitmap on removal drops the page's reference to the image until it is
            // created again.
            ImageView view = listviews.get(position);
            container.removeView(view);
            view.setImageBitmap(null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Edge pages mirror the opposite end: page 0 shows banner 2, page 4 shows banner 0,
            // and pages 1 to 3 show banners 0 to 2.
            if (position == 0) {
                listviews.get(position).setImageBitmap(bannerBitmaps[2]);
            } else if (position == listviews.size() - 1) {
                listviews.get(position).setImageBitmap(bannerBitmaps[0]);
            } else {
                listviews.get(position).setImageBitmap(bannerBitmaps[position - 1]);
            }

            container.addView(listviews.get(position), 0);
            return listviews.get(position);
        }

        @Override
        public int getCount() {
            return listviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {

            // Pages are the ImageViews themselves, so identity comparison is enough.
            return view == obj;
        }

    }

    /**
     * True while a purchase request runs; set in onEvent(SkinBuyEvent) and cleared in
     * buyThemeHandler.
     */
    private boolean isBuying = false;
}
