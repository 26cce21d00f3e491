/*
 * Shows the home video page: a banner carousel, a grid of top channels and a list of video groups,
 * all filled from one request for the current game type. The first load starts once, either from
 * setUserVisibleHint when the page becomes visible after its view exists, or from onResume when a
 * caller has set needToRefresh before anything has loaded. isLoaded keeps either path from firing
 * a second time. requestData stores the parsed lists in fields and posts MSG_SET_HOME_VIDEO, and
 * GhostHandler then runs setData, which builds the banners and hands the lists to the adapters.
 * Pull-down reruns the same request.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.ChannelActivity;
import com.selnedor.tv.adapter.HomeTopChannelAdapter;
import com.selnedor.tv.adapter.HomeVideoGroupAdapter;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.BannerModel;
import com.selnedor.tv.model.ChannelModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.HomeVideoGroupModel;
import com.selnedor.tv.model.HomeVideoModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.widget.GridViewForScrollView;
import com.norvatix.widget.ListViewForScrollView;
import com.selnedor.tv.widget.common.LoopViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.PullToRefreshScrollView2;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页-视频
 */
public class HomeVideoFragment extends BaseFragment {

    private static final String TAG = HomeVideoFragment.class.getSimpleName();

    /**
     * The message that makes GhostHandler call setData; it must differ from MSG_SHOW_LOADING and
     * MSG_HIDE_LOADING, because all three are case labels in one switch.
     */
    private static final int MSG_SET_HOME_VIDEO = 1;

    private GhostHandler mHandler;

    /**
     * Set in onDestroy; GhostHandler drops any message that arrives after that, so a late HTTP
     * callback never reaches setData once the lists have been nulled.
     */
    private boolean mDestroyed = false;

    /**
     * isLoaded turns true as soon as a first load has been started, whichever path started it;
     * needToRefresh is a one-shot flag, set from outside, that onResume acts on only while nothing
     * has loaded yet.
     */
    protected boolean isLoaded = false;
    protected boolean needToRefresh = false;

    private PullToRefreshScrollView2 svVideo;

    private TextView tvTitle;
    private ImageView ivBanner;
    private LoopViewPager vpBanner;
    private PagerAdapter bannerAdapter;
    private LinearLayout layoutIndicator;
    private GridViewForScrollView gvTopChannel;
    private ListViewForScrollView lvVideoGroup;
    private HomeVideoGroupAdapter videoGroupAdapter;

    private List<BannerModel> banners;
    private List<ChannelModel> topChannels;
    /**
     * The list the top-channel grid actually shows: either topChannels itself or a shortened copy
     * ending in a show-all entry; grid clicks index into this list, not into topChannels.
     */
    private List<ChannelModel> shownTopChannels;
    private List<HomeVideoGroupModel> videoGroups;

    /**
     * Built together in initBanner with matching indices, so position i in bannerViews, in
     * indicatorViews and in banners all refer to the same banner.
     */
    private List<View> bannerViews;
    private List<View> indicatorViews;
    private HomeTopChannelAdapter topChannelAdapter;

    /**
     * Index of the indicator bar that is currently highlighted, kept so onPageSelected can dim it
     * before it highlights the new one.
     */
    private int preBannerIndex = 0;

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setNeedToRefresh(boolean needToRefresh) {
        this.needToRefresh = needToRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUserVisibleHint can run before onCreate, but it only posts to the handler once
        // rootView exists, and that happens after this line.
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused whenever the pager asks for the view again, so
        // initView sets up listeners and adapters a single time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_home_video, null);
            initView();
            initData();
            // The pager marks the page visible before it is created; the load waits for the view.
            setUserVisibleHint(getUserVisibleHint());
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a page that was asked to refresh but never became visible through the pager; both
        // flags are settled before the request so it cannot start twice.
        if (!isLoaded && needToRefresh) {
            isLoaded = true;
            needToRefresh = false;
            // MSG_SHOW_LOADING: begin loading
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mDestroyed = true;
        // Clears queued messages; anything posted later by an HTTP callback is still filtered out
        // by mDestroyed.
        mHandler.removeCallbacksAndMessages(null);

        banners = null;
        topChannels = null;
        shownTopChannels = null;
        videoGroups = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checking rootView defers the load until onCreateView has run, since requestData and
        // setData need the views and the handler.
        if (isVisibleToUser && !isLoaded && rootView != null) {
            isLoaded = true;
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            requestData();
        }
    }

    @Override
    protected void initView() {
        svVideo = (PullToRefreshScrollView2) rootView.findViewById(R.id.svVideo);
        svVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        svVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // initBanner rebuilds the indicators, so an old index could point past the end of
                // a shorter new list.
                preBannerIndex = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ivBanner = (ImageView) rootView.findViewById(R.id.ivBanner);

        vpBanner = (LoopViewPager) rootView.findViewById(R.id.vpBanner);
        bannerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // bannerViews stays null until the first load with more than one banner, and until
                // then the pager has no pages.
                return bannerViews != null ? bannerViews.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View bannerView = null;
                // A position outside bannerViews yields null rather than an exception.
                if (bannerViews != null && bannerViews.size() > 0 &&
                        position < bannerViews.size()) {
                    bannerView = bannerViews.get(position);
                    container.addView(bannerView);
                }
                return bannerView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the looping pager's position to an index into bannerViews and banners.
                int realPosition = LoopViewPager.toRealPosition(position, bannerViews.size());
                if (bannerViews != null && bannerViews.size() > 0 &&
                        realPosition < bannerViews.size()) {
                    // Dims the previous bar, brightens the current one, shows this banner's title,
                    // and loads its image only now, because initBanner creates the banner views
                    // without images.
                    BannerModel banner = banners.get(realPosition);
                    View indicatorView = indicatorViews.get(preBannerIndex);
                    indicatorView.setBackgroundResource(R.color.color_white_transparent_50);
                    indicatorView = indicatorViews.get(realPosition);
                    indicatorView.setBackgroundResource(R.color.color_white);
                    tvTitle.setText(banner.getTitle());
                    preBannerIndex = realPosition;
                    ImageUtils.setImage(mActivity, (ImageView) bannerViews.get(realPosition),
                            banner.getImg(), R.drawable.icon_placeholder_horizontal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        layoutIndicator = (LinearLayout) rootView.findViewById(R.id.layoutIndicator);

        gvTopChannel = (GridViewForScrollView) rootView.findViewById(R.id.gvTopChannel);
        topChannelAdapter = new HomeTopChannelAdapter(mActivity);
        gvTopChannel.setAdapter(topChannelAdapter);
        gvTopChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the show-all entry expands the grid in place to the full topChannels
                // list; any other entry opens ChannelActivity, passing that channel as the extra
                // curTopChannel.
                ChannelModel topChannel = shownTopChannels.get(position);
                if (topChannel.isShowAll()) {
                    shownTopChannels = topChannels;
                    topChannelAdapter.setChannels(shownTopChannels);
                    topChannelAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(mActivity, ChannelActivity.class);
                    intent.putExtra("curTopChannel", topChannel);
                    startActivity(intent);
                }
            }
        });

        lvVideoGroup = (ListViewForScrollView) rootView.findViewById(R.id.lvVideoGroup);
        videoGroupAdapter = new HomeVideoGroupAdapter(mActivity);
        lvVideoGroup.setAdapter(videoGroupAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {
        // The callback only writes the fields and posts a message, so setData is reached only
        // through handleMessage.
        GameTypeModel gameType = appContext.getCurGameType();
        final String action = "/video/index";
        Map<String, Object> params = new HashMap<>();
        params.put("gameType", gameType.getId());
        HttpHelper.getAsync(mActivity, action, "http://api.example/api" + action, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // MSG_HIDE_LOADING: finish loading
                mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                // When isSucceed is false no field is replaced and MSG_SET_HOME_VIDEO is not sent,
                // so the page keeps its previous content; the loading state has already been
                // cleared above.
                if (response.isSucceed()) {
                    HomeVideoModel homeVideo = JSONObject.parseObject(response.getContent(), HomeVideoModel.class);
                    banners = homeVideo.getBanner();
                    topChannels = homeVideo.getTopChannel();
                    videoGroups = homeVideo.getChannel();
                    mHandler.sendEmptyMessage(MSG_SET_HOME_VIDEO);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
            }
        });
    }

    @Override
    protected void setData() {
        svVideo.onRefreshComplete();

        initBanner();

        // More than 8 channels are cut to the first 6 plus a show-all entry. For example, 12
        // channels show as 7 cells, while 7 or 8 channels show unchanged. A null list passes
        // straight to the adapter.
        if (topChannels != null && topChannels.size() > 8) {
            shownTopChannels = new ArrayList<>();
            shownTopChannels.addAll(topChannels.subList(0, 6));
            shownTopChannels.add(ChannelModel.createShowAllChannel());
        } else {
            shownTopChannels = topChannels;
        }
        topChannelAdapter.setChannels(shownTopChannels);
        topChannelAdapter.notifyDataSetChanged();

        videoGroupAdapter.setVideoGroups(videoGroups);
        videoGroupAdapter.notifyDataSetChanged();
    }

    private void initBanner() {
        // With no banners, the previous banner views and their visibility stay as they were.
        if (banners == null || banners.size() == 0) {
            return;
        }

        bannerViews = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        vpBanner.removeAllViews();
        layoutIndicator.removeAllViews();

        // A single banner is shown as a static image in place of the pager, so there is nothing to
        // swipe and no indicator to show.
        if (banners.size() == 1) {
            ImageUtils.setImage(mActivity, ivBanner, banners.get(0).getImg(),
                    R.drawable.icon_placeholder_horizontal);
            vpBanner.setVisibility(View.GONE);
            layoutIndicator.setVisibility(View.GONE);
            ivBanner.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < banners.size(); i++) {
                ImageView imageView = new ImageView(appContext);
                imageView.setBackgroundResource(R.color.color_transparent);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerViews.add(imageView);
                View indicatorView = new View(appContext);
                indicatorView.setBackgroundResource(R.color.color_white_transparent_50);
                // The bar is 18 by 2 with a 10 left margin; LayoutParams sizes are raw pixels, not
                // dp.
                LinearLayout.LayoutParams lpIndicator = new LinearLayout.LayoutParams(
                        18, 2);
                lpIndicator.leftMargin = 10;
                indicatorView.setLayoutParams(lpIndicator);
                layoutIndicator.addView(indicatorView);

                indicatorViews.add(indicatorView);
            }
            // The adapter is set only after both lists are filled, so getCount and instantiateItem
            // see the new bannerViews.
            vpBanner.setAdapter(bannerAdapter);
            vpBanner.setCurrentItem(0);

            vpBanner.setVisibility(View.VISIBLE);
            layoutIndicator.setVisibility(View.VISIBLE);
            ivBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive. Message MSG_SHOW_LOADING shows the
     * loading view and MSG_HIDE_LOADING hides it.
     */
    private class GhostHandler extends Handler {
        private WeakReference<HomeVideoFragment> mOuter;

        public GhostHandler(HomeVideoFragment fragment) {
            mOuter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeVideoFragment outer = mOuter.get();
            // Messages for a fragment that has been collected or destroyed are ignored.
            if (outer == null || outer.mDestroyed) return;
            switch (msg.what) {
                case MSG_SET_HOME_VIDEO:
                    outer.setData();
                    break;
                case MSG_SHOW_LOADING:
                    outer.showLoading();
                    break;
                case MSG_HIDE_LOADING:
                    outer.hideLoading();
                    // Hiding the loader also ends the pull-to-refresh animation, which covers
                    // failed requests that never reach setData.
                    outer.svVideo.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }
}
