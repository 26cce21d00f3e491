/*
 * Builds a scrollable home page for one game type from a JSON list of module descriptors, first
 * from a local cache and then from the network, and sends taps on its parts to other screens.
 * Network callbacks and click listeners do no navigation themselves; they post message codes to
 * mHandler, whose handleMessage builds or rebuilds the page, advances the banner carousel, appends
 * news pages and starts activities. buildHomePage walks the modules in server order, fills
 * channel, game and other slots from lists that orderModule filtered and sorted, and adds a search
 * bar, dividers and one view per module to layoutHome. The slot cursors and the news page number
 * persist between builds and are cleared by reset() before each refresh rebuild. setGameType must
 * be called before the view is created, because initLocalHomeData reads the game type there.
 */
package com.norvatix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.DensityUtil;
import com.selnedor.tv.utils.ResolutionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.CyclePagerAdapter;
import com.norvatix.app.adapter.HomeModuleAlbumAdapter;
import com.norvatix.app.adapter.HomeModuleLiveAdapter;
import com.norvatix.app.adapter.HomeModuleNewsAdapter;
import com.norvatix.app.adapter.HomeModuleQuizAdapter;
import com.norvatix.app.adapter.HomeModuleVideoAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.HomeModule;
import com.norvatix.app.bean.HomeModule.HomeModuleType;
import com.norvatix.app.bean.HomeModuleAlbum;
import com.norvatix.app.bean.HomeModuleBanner;
import com.norvatix.app.bean.HomeModuleLive;
import com.norvatix.app.bean.HomeModuleNews;
import com.norvatix.app.bean.HomeModuleQuiz;
import com.norvatix.app.bean.HomeModuleVideo;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.ui.HotFragmentActivity;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.app.ui.RecordActivity;
import com.norvatix.app.ui.SearchActivity;
import com.norvatix.app.ui.VideoDetailActivity;
import com.norvatix.app.ui.VideoPlay;
import com.norvatix.app.ui.WebViewFragmentActivity;
import com.norvatix.event.EnterChannelEvent;
import com.norvatix.event.GameTypeChangeEvent;
import com.norvatix.widget.GridViewForScrollView;
import com.norvatix.widget.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * mLoadingView, rootView, appContext and mActivity are inherited from BaseFragment; rootView is
 * kept for the life of the instance, so the page is built from cache or network only on the first
 * onCreateView.
 */
public class HomeItemFragment extends BaseFragment {

	protected static final String TAG = "HomeItemFragment";
	/**
	 * Message codes handled by mHandler. The same switch also handles JGConstant.LoadingShow and
	 * JGConstant.LoadingHide, so none of these values may equal those two, or the duplicate case
	 * labels would not compile.
	 */
	public static final int MSG_LOAD_HOME = 1;
	public static final int MSG_REFRESH_HOME = 2;
	public static final int MSG_BANNER_SCROLL = 3;
	public static final int MSG_LOAD_QUIZ_LIST = 4;
	public static final int MSG_LOAD_QUIZ_DETAIL = 5;
	public static final int MSG_LOAD_SUBSCRIBE_LIST = 6;
	public static final int MSG_LOAD_LATEST_LIST = 7;
	public static final int MSG_LOAD_LIVE_VIDEO = 8;
	public static final int MSG_LOAD_NEWS_LIST = 9;
	public static final int MSG_LOAD_NEWS_DETAIL = 10;
	public static final int MSG_LOAD_RANK_HOT_LIST = 11;
	public static final int MSG_LOAD_RANK_POPULAR_LIST = 12;
	public static final int MSG_LOAD_CHANNEL = 13;
	public static final int MSG_LOAD_SEARCH = 14;
	public static final int MSG_LOAD_VIDEO_DETAIL_SUCCEED = 15;
	public static final int MSG_LOAD_VIDEO_DETAIL_FAILED = 16;
	public static final int MSG_NO_NETWORK = 17;
	
	/**
	 * Supplies the gtype sent with every request and used as the cache key; its isRecommend flag
	 * switches module filtering in orderModule and header-click routing in createVideoModule.
	 */
	private GameType gameType;
	private PullToRefreshScrollView svHome;
	private LinearLayout layoutHome;
	private ViewPager vpBanner;
	private TextView tvBannerTitle;
	private VideoDBManager dbManager;
	
	/**
	 * Set to true at the end of the first page build. Item clicks in quiz, video, rank and album
	 * modules are ignored until then, and the lazy reload in onResume and setUserVisibleHint only
	 * runs while it is still false.
	 */
	private boolean isInit = false;
	private Boolean isCurrent = null;
	/**
	 * Set to true by the first lazy-reload check, so onResume and setUserVisibleHint together
	 * schedule that reload at most once per instance.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true when a news module is built and is later recomputed from each news page's
	 * isLastPage flag; it decides whether pull-up loading of more news is enabled.
	 */
	private boolean canPullUp = false;
	/**
	 * True when cached data was found in initLocalHomeData, meaning the visible page may be stale
	 * and the lazy reload should fetch fresh data from the network.
	 */
	private boolean isLocal = false;
	
	/**
	 * Position of the highlighted banner within banners and indicatorViews; onPageSelected keeps
	 * it as the pager position modulo the number of indicators.
	 */
	private int curBannerIndex = 0;
	/**
	 * Pixel values of 10 dp and 5 dp, computed once in initView and used for divider height, list
	 * spacing and indicator margins.
	 */
	private int dp10;
	private int dp5;
	/**
	 * Search bar that buildHomePage always inserts at index 0 of layoutHome, hidden unless a
	 * SEARCH module appears in the descriptor list.
	 */
	private View layoutSearch;
	
	/**
	 * Descriptor list parsed from the cache or the network; buildHomePage walks it in order to
	 * decide which views appear and where.
	 */
	private List<HomeModule> modules;
	private List<HomeModuleBanner> banners;
	/**
	 * bannerViews can hold more pages than there are banners, because createBannerModule repeats
	 * them until there are at least three, while indicatorViews holds exactly one dot per banner.
	 */
	private List<View> bannerViews;
	private List<ImageView> indicatorViews;
	private List<HomeModuleQuiz> quizList;
	private List<HomeModuleLive> liveList;
	private List<HomeModuleAlbum> albums;
	private List<HomeModuleNews> newsList;
	private HomeModuleNewsAdapter newsAdapter;
	/**
	 * Filtered and ordered modules used to fill CHANNEL, GAME and OTHER slots; orderModule
	 * replaces these lists and reset() empties them before a refresh.
	 */
	private List<HomeModule> channelList = new ArrayList<HomeModule>();
	private List<HomeModule> gameList = new ArrayList<HomeModule>();
	private List<HomeModule> otherList = new ArrayList<HomeModule>();
	
	/**
	 * How many slots of each kind the current build has filled; the nth slot of a kind shows entry
	 * n of the matching list.
	 */
	private int channelIndex = 0;
	private int gameIndex = 0;
	private int otherIndex = 0;
	/**
	 * Page number sent with the next news request. It starts at 2, goes up by one after each page
	 * is appended, and goes back to 2 on refresh.
	 */
	private int curNewsIndex = 2;

	public GameType getGameType() {
		return gameType;
	}

	public void setGameType(GameType gameType) {
		this.gameType = gameType;
	}
	
	public Boolean isInit() {
		return isInit;
	}

	public void setIsInit(Boolean isInit) {
		this.isInit = isInit;
	}
	
	public void setIsCurrent(Boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database manager stores the raw home JSON per gtype; getHomeModules writes it and
		// initLocalHomeData reads it.
		dbManager = appContext.getDbManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The loading overlay is added to the activity's content once, centred and hidden; the
		// LoadingShow and LoadingHide messages toggle its visibility.
		if(mLoadingView == null) {
			mLoadingView = inflater.inflate(R.layout.page_loading, null);
        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	params.gravity = Gravity.CENTER;	
        	mLoadingView.setVisibility(View.GONE);
		    mActivity.addContentView(mLoadingView, params);
		}
		
		// rootView is inflated and filled only once; later calls return the same view without
		// rebuilding or reloading.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.page_home_view, null);
			initView();
			// initView has to run first so that svHome and layoutHome exist before any
			// MSG_LOAD_HOME posted by initLocalHomeData builds the page.
			initLocalHomeData();
		}		
		
	    return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each MSG_BANNER_SCROLL reschedules itself, so the pending one must be removed here or
		// the carousel loop keeps running after the fragment is destroyed.
		mHandler.removeMessages(MSG_BANNER_SCROLL);
	}

	@Override
	protected void initView() {
		dp10 = DensityUtil.dip2px(appContext, 10);
		dp5 = DensityUtil.dip2px(appContext, 5);
		svHome = (PullToRefreshScrollView) rootView.findViewById(R.id.svHome);
		// Pulling down refetches the whole home page; pulling up, enabled only while canPullUp is
		// true, requests the next news page.
		svHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadNews();
			}
		});
        
        layoutHome = (LinearLayout) rootView.findViewById(R.id.layoutHome);
	}
	
	@Override
	public void refresh() {
		// A refresh always goes to the network and rebuilds the page via MSG_REFRESH_HOME, unlike
		// the first load, which may come from the cache.
		getHomeModules(true);
	}
	
	private void getHomeModules(final boolean isRefresh) {
		// With no game type set, no request is made and the page stays as it is.
		if(gameType != null) {
			// The gtype string is parsed as an int; a non-numeric value throws
			// NumberFormatException before any request is sent.
			final int gType = Integer.valueOf(gameType.getGtype());
        	int userId = appContext.getLoginId();
    		String userToken = appContext.getLoginToken();
    		Map<String, Object> params = new HashMap<String, Object>();
		    params.put("gtype", gType);
		    params.put("user_id", userId);
    		params.put("user_token", userToken);
    		
    		// Neither callback touches views; both post a message so that the page is built inside
    		// mHandler's handleMessage.
    		AppClient.get("https://api.videoportal.example/api/action=newindex", params, new AsyncHttpResponseHandler() {
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
	    			MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:newindex");
	    			
	    			final String json = new String(bytes);
	    			try {
						// The raw response is cached before it is parsed, so the next
						// initLocalHomeData can build the page from it; a failed save is printed
						// and otherwise ignored.
						dbManager.saveHomeData(gType, json);
					} catch (VideoDBManager.SQLException e) {
						e.printStackTrace();
					}
	    			
	    			modules = JSONArray.parseArray(json, HomeModule.class);
	    			
	    			// An empty or unparsable module list is reported with MSG_NO_NETWORK, exactly
	    			// like a failed request.
	    			if(modules != null && modules.size() > 0) {
	    				// isRefresh selects between refreshHomePage, which clears and resets
	    				// first, and initHomePage, which appends to the existing layout.
	    				Message msg = mHandler.obtainMessage(isRefresh ? MSG_REFRESH_HOME : MSG_LOAD_HOME);
						mHandler.sendMessage(msg);
	    			} else {
	    				mHandler.sendEmptyMessage(MSG_NO_NETWORK);
	    			}
	    		}
	    		
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
	    			mHandler.sendEmptyMessage(MSG_NO_NETWORK);
	    		}
    		});
		}
	}
	
	private void initHomePage() {
		buildHomePage(false);
		
		if(banners != null && banners.size() > 0) {
			// Starts the cyclic pager at a large multiple of the banner count so that it can be
			// swiped far in both directions. For example, with 3 banners: 2147483647 % 3 = 1, so
			// the start position is 2147483646, which is 0 modulo 3 and so maps to the first
			// banner.
			vpBanner.setCurrentItem(Integer.MAX_VALUE - Integer.MAX_VALUE % banners.size());
			// The pending scroll is removed before posting a new one, so only one carousel timer
			// is active; the first advance comes after 5 s and later ones every 3 s.
			mHandler.removeMessages(MSG_BANNER_SCROLL);
			mHandler.sendEmptyMessageDelayed(MSG_BANNER_SCROLL, 5000);
		}
		
		// hide the loading view
		mHandler.sendEmptyMessage(JGConstant.LoadingHide);
		// From here on, item clicks are accepted and the lazy reload no longer triggers.
		isInit = true;
	}
	
	private void refreshHomePage() {
		// Stops the pull-to-refresh spinner, which is still showing when a pull-down started this
		// rebuild.
		svHome.onRefreshComplete();
		
		// Without reset, the slot cursors would keep their old values, and CHANNEL, GAME and OTHER
		// slots beyond the first build's count would be skipped.
		reset();
		buildHomePage(true);
		
		if(vpBanner != null && banners != null && banners.size() > 0) {
			vpBanner.setCurrentItem(Integer.MAX_VALUE - Integer.MAX_VALUE % banners.size());
			mHandler.removeMessages(MSG_BANNER_SCROLL);
			mHandler.sendEmptyMessageDelayed(MSG_BANNER_SCROLL, 5000);
		}
		
		// hide the loading view
		mHandler.sendEmptyMessage(JGConstant.LoadingHide);
		isInit = true;
	}
	
	private void reset() {
		channelList.clear();
		gameList.clear();
		otherList.clear();
		
		channelIndex = 0;
		gameIndex = 0;
		otherIndex = 0;
		curNewsIndex = 2;
	}
	
	/**
	 * Splits the CHANNEL, GAME and OTHER modules into three lists. On a recommend tab it keeps
	 * only modules whose jumpId names a home game type and sorts them by that type's index;
	 * otherwise it keeps all of them in server order.
	 */
	private void orderModule() {
		Map<String, Integer> gameTypeMap = new HashMap<String, Integer>();
		List<GameType> gameTypes = appContext.getHomeGameTypes();
		// Maps each home game type's gtype string to its display index; the map stays empty when
		// no game types are available, and a recommend tab then keeps no slot modules at all.
		if(gameTypes != null && gameTypes.size() > 0) {
			for(GameType gt : gameTypes) {
				gameTypeMap.put(gt.getGtype(), gt.getIndex());
			}
		}
		
		final List<HomeModule> tempChannelList = new ArrayList<HomeModule>();
		final List<HomeModule> tempGameList = new ArrayList<HomeModule>();
		final List<HomeModule> tempOtherList = new ArrayList<HomeModule>();
		
		if(modules != null && modules.size() != 0) {
			for (HomeModule module : modules) {
				if(gameType.isRecommend()) {
					// The jumpId is turned into a string to match the map keys. For example, a
					// module with jumpId 7 is kept only if some home game type has gtype "7".
					if(module.getType() == HomeModuleType.CHANNEL.getKey() && gameTypeMap.containsKey(module.getJumpId() + "")) {
						tempChannelList.add(module);
					} else if(module.getType() == HomeModuleType.GAME.getKey() && gameTypeMap.containsKey(module.getJumpId() + ""))   {
						tempGameList.add(module);
					} else if(module.getType() == HomeModuleType.OTHER.getKey() && gameTypeMap.containsKey(module.getJumpId() + "")) {
						tempOtherList.add(module);
					}
				} else {
					if(module.getType() == HomeModuleType.CHANNEL.getKey()) {
						tempChannelList.add(module);		
					} else if(module.getType() == HomeModuleType.GAME.getKey()) {
						tempGameList.add(module);
					} else if(module.getType() == HomeModuleType.OTHER.getKey()) {
						tempOtherList.add(module);
					}
				}
			}
			
			// Only the recommend tab is reordered; other tabs keep the order in which the server
			// listed the modules.
			if(gameType.isRecommend()) {
				channelList = reorder(gameTypeMap, tempChannelList);
				gameList = reorder(gameTypeMap, tempGameList);
				otherList = reorder(gameTypeMap, tempOtherList);
			} else {
				channelList = tempChannelList;
				gameList = tempGameList;
				otherList = tempOtherList;
			}
		}
	}
	
	/**
	 * Sorts the given list in place and returns that same list. Modules are compared by their game
	 * type's index, and the comparison returns 0 when either index is missing; Collections.sort is
	 * stable, so ties keep their server order.
	 */
	private List<HomeModule> reorder(final Map<String, Integer> gameTypeMap, List<HomeModule> tempModules) {
		Collections.sort(tempModules, new Comparator<HomeModule>() {
			@Override
			public int compare(HomeModule a, HomeModule b) {
				Integer indexA = gameTypeMap.get(a.getJumpId() + "");
				Integer indexB = gameTypeMap.get(b.getJumpId() + "");
				if(indexA != null && indexB != null) {
					return indexA.compareTo(indexB);
				}
				return 0;
			}
		});
		return tempModules;
	}
	
	/**
	 * Page assembly: it orders the slot lists, adds the hidden search bar, then adds one view per
	 * module, with a divider between views. isRefresh clears layoutHome first; the first build
	 * appends to it.
	 */
	private void buildHomePage(boolean isRefresh) {
		orderModule();
		
		if(isRefresh) {
			layoutHome.removeAllViews();
		}
		
		if(modules != null && modules.size() > 0) {
			int index = 0;
			// The search bar is inserted at index 0 before any module so that a SEARCH entry
			// anywhere in the list only has to make it visible.
			layoutSearch = createSearchModule();
			layoutHome.addView(layoutSearch, 0);
			
			// These flags track whether the module placed before the current one was a banner, to
			// suppress the divider that would follow it.
			boolean preModuleBanner = false;
			boolean curModuleBanner = false;
			for (HomeModule module : modules) {
				View view = null;
				final HomeModuleType type = HomeModuleType.getTypeByKey(module.getType());
				switch (type) {
				case SUBSCRIBE:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createVideoModule(module);
					break;
				case LATEST:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createVideoModule(module);
					break;
				case BANNER:
					// Only the current flag is set here; the next non-banner module copies it into
					// preModuleBanner, which suppresses the divider right after a banner.
					curModuleBanner = true;
					view = createBannerModule(module);
					break;
				case QUIZ:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createQuizModule(module);
					break;
				case LIVE:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createLiveModule(module);
					break;
				case NEWS:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createNewsModule(module);
					// Any news module turns on pull-up loading of further news pages.
					canPullUp = true;
					break;
				case RANK:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createRankModule();
					break;
				case CHANNEL:
					// CHANNEL entries in modules act as slots: the slot shows the next module from
					// the ordered channelList, not the entry itself. For example, with two CHANNEL
					// slots and one filtered channel, the first slot shows channelList[0] and the
					// second adds nothing.
					if(channelIndex < channelList.size()) {
						preModuleBanner = curModuleBanner;
						curModuleBanner = false;
						module = channelList.get(channelIndex);
						view = createVideoModule(module);
						channelIndex++;
					}
					break;
				case OTHER:
					if(otherIndex < otherList.size()) {
						preModuleBanner = curModuleBanner;
						curModuleBanner = false;
						module = otherList.get(otherIndex);
						view = createVideoModule(module);
						otherIndex++;
					}
					break;
				case GAME:
					if(gameIndex < gameList.size()) {
						preModuleBanner = curModuleBanner;
						curModuleBanner = false;
						module = gameList.get(gameIndex);
						view = createVideoModule(module);
						gameIndex++;
					}
					break;
				case ALBUM:
					preModuleBanner = curModuleBanner;
					curModuleBanner = false;
					view = createAlbumModule(module);
					break;
				case SEARCH:
					// A SEARCH entry only reveals the bar already placed at the top; it adds no
					// view and so does not affect dividers.
					layoutSearch.setVisibility(View.VISIBLE);
					view = null;
					break;
				default:
					break;
				}
				
				// A divider goes before every added view except the first one and the one directly
				// after a banner. Trace for BANNER, LATEST, NEWS: the banner is first (index 0),
				// LATEST follows a banner, and only NEWS gets a divider.
				if(view != null && index != 0 && !preModuleBanner) {
					View dividerView = createDivider();
					layoutHome.addView(dividerView);
				}
				
				if(view != null) {
					layoutHome.addView(view);
					index++;
				}
			}
		} else {
			// No modules at all: a short toast is shown and the layout keeps only whatever it
			// already held.
			appContext.toast("系统繁忙，请稍后重试！", Toast.LENGTH_SHORT);
		}
		
		// BOTH allows pull-up paging of news as well as pull-down refresh; PULL_FROM_START allows
		// only refresh.
		if(canPullUp) {
			svHome.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			svHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@SuppressLint("InflateParams")
	private View createQuizModule(HomeModule module) {
		View view = null;
		
		// The parsed list is kept in a field, and the item-click listener reads that field; an
		// empty or unparsable list yields null, so no quiz module is shown.
		quizList = JSONArray.parseArray(module.getContent(), HomeModuleQuiz.class);
		if(quizList == null || quizList.size() == 0) {
			return view;
		}
		
		view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_quiz, null);
		View layoutQuiz = view.findViewById(R.id.layoutQuiz);
		layoutQuiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MSG_LOAD_QUIZ_LIST);
			}
		});
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(module.getTitle());
		
		GridViewForScrollView gvQuiz = (GridViewForScrollView) view.findViewById(R.id.gvQuiz);
		HomeModuleQuizAdapter adapter = new HomeModuleQuizAdapter(appContext);
		adapter.setQuizList(quizList);
		gvQuiz.setAdapter(adapter);		
		gvQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isInit) {
					int ctid = quizList.get(position).getCtid();
					// The ctid travels as the message object and is appended to the quiz detail
					// page address in mHandler.
					Message msg = mHandler.obtainMessage(MSG_LOAD_QUIZ_DETAIL, ctid);
					mHandler.sendMessage(msg);
				}
			}
		});
		
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createVideoModule(final HomeModule module) {
		View view = null;
		
		// The video list is a final local captured by this module's click listener, so each grid's
		// clicks index into its own list.
		final List<HomeModuleVideo> videos = JSONArray.parseArray(module.getContent(), HomeModuleVideo.class);
		if(videos == null || videos.size() == 0) {
			return view;
		}
		
		view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_video, null);
		View layoutVideo = view.findViewById(R.id.layoutVideo);		
		layoutVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A header tap is routed by the module's type: subscribe and latest lists open
				// record screens, channel and other slots enter a channel, and a game slot
				// switches the game type.
				final HomeModuleType type = HomeModuleType.getTypeByKey(module.getType());
				Message msg;
				GameTypeChangeEvent event;
				switch (type) {
				case SUBSCRIBE:
					mHandler.sendEmptyMessage(MSG_LOAD_SUBSCRIBE_LIST);					
					break;
				case LATEST:
					mHandler.sendEmptyMessage(MSG_LOAD_LATEST_LIST);					
					break;
				case CHANNEL:
				case OTHER:
					// Channel entry only happens on a non-recommend tab. arg1 carries ctype, arg2
					// carries jumpId, and the object carries the gtype string, which
					// MSG_LOAD_CHANNEL converts to an int.
					if(!gameType.isRecommend()) {
						msg = mHandler.obtainMessage(MSG_LOAD_CHANNEL, module.getCtype(), module.getJumpId(), gameType.getGtype());
						mHandler.sendMessage(msg);
					}
					break;
				case GAME:
					// Listeners registered on the default EventBus receive the jumpId as the game
					// type to switch to.
					event = new GameTypeChangeEvent(module.getJumpId());
					EventBus.getDefault().post(event);
					break;
				default:
					break;
				}
			}
		});
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(module.getTitle());
		
		GridViewForScrollView gvVideo = (GridViewForScrollView) view.findViewById(R.id.gvVideo);		
		HomeModuleVideoAdapter adapter = new HomeModuleVideoAdapter(appContext);
		adapter.setVideos(videos);
		gvVideo.setAdapter(adapter);
		gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isInit) {
					HomeModuleVideo video = videos.get(position);
					// loadVideo fetches the video's details before opening the detail screen, and
					// shows the loading overlay meanwhile.
					loadVideo(video.getVideoId());
				}
			}
		});
		
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createLiveModule(HomeModule module) {
		View view = null;
		
		liveList = JSONArray.parseArray(module.getContent(), HomeModuleLive.class);
		if(liveList == null || liveList.size() == 0) {
			return view;
		}
		view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_live, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(module.getTitle());
		
		HorizontalListView hlvLive = (HorizontalListView) view.findViewById(R.id.hlvLive);
		HomeModuleLiveAdapter adapter = new HomeModuleLiveAdapter(appContext);
		adapter.setLiveList(liveList);
		hlvLive.setAdapter(adapter);
		hlvLive.setDividerWidth(dp10);
		hlvLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the quiz, video and album grids, live items respond even before isInit is
				// set.
				HomeModuleLive live = liveList.get(position);
				loadLiveVideo(live);
			}
		});
		
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createNewsModule(HomeModule module) {
		View view = null;
		
		// newsList and newsAdapter are kept in fields because updateNewsList appends later pages
		// to this same list and refreshes this adapter.
		newsList = JSONArray.parseArray(module.getContent(), HomeModuleNews.class);
		if(newsList == null || newsList.size() == 0) {
			return view;
		}
		
		view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_news, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(module.getTitle());
		
		ListViewForScrollView lvNews = (ListViewForScrollView) view.findViewById(R.id.lvNews);
		newsAdapter = new HomeModuleNewsAdapter(appContext);
		newsAdapter.setNewsList(newsList);
		lvNews.setAdapter(newsAdapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeModuleNews news = newsList.get(position);
				// Video-type news opens through loadVideo; any other type opens the information
				// page for its id in a web view.
				if(news.getType() == HomeModuleNews.NewsType.VIDEO.getKey()) {
					loadVideo(news.getId());
				} else {
					Message msg = mHandler.obtainMessage(MSG_LOAD_NEWS_DETAIL, news.getId());
					mHandler.sendMessage(msg);
				}
			}
		});
		
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createRankModule() {
		// The rank module has no server data; its two containers open HotFragmentActivity with
		// rankType 1 or 2 once the page is initialised.
		View view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_rank, null);
		
		View hotContainer = view.findViewById(R.id.hotContainer);
		hotContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isInit) {
					mHandler.sendEmptyMessage(MSG_LOAD_RANK_HOT_LIST);
				}
			}
		});
		
		View popularContainer = view.findViewById(R.id.popularContainer);
		popularContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isInit) {
					mHandler.sendEmptyMessage(MSG_LOAD_RANK_POPULAR_LIST);
				}
			}
		});
		
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createAlbumModule(final HomeModule module) {
		View view = null;
		
		albums = JSONArray.parseArray(module.getContent(), HomeModuleAlbum.class);
		if(albums == null || albums.size() == 0) {
			return view;
		}
		
		view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_album, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(module.getTitle());
		
		HorizontalListView hlvLive = (HorizontalListView) view.findViewById(R.id.hlvLive);
		HomeModuleAlbumAdapter adapter = new HomeModuleAlbumAdapter(appContext);
		adapter.setAlbums(albums);
		hlvLive.setAdapter(adapter);
		hlvLive.setDividerWidth(dp10);
		hlvLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isInit) {
					HomeModuleAlbum album = albums.get(position);
					// The album's sub-channel string is parsed as an int, which throws
					// NumberFormatException if it is not numeric; the module's jumpId is the
					// message object that MSG_LOAD_CHANNEL turns into the event's first value.
					Message msg = mHandler.obtainMessage(MSG_LOAD_CHANNEL, album.getLinkTopChannel(), Integer.valueOf(album.getLinkSubChannel()), module.getJumpId());
					mHandler.sendMessage(msg);
				}
			}
		});
		
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createSearchModule() {
		View view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_search, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MSG_LOAD_SEARCH);
			}
		});
		
		// The bar starts hidden; only a SEARCH module in the descriptor list makes it visible.
		view.setVisibility(View.GONE);
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createBannerModule(HomeModule module) {
		View view = null;
		
		// banners is a field because onPageSelected reads titles from it and initHomePage uses its
		// size for the start position.
		banners = JSONArray.parseArray(module.getContent(), HomeModuleBanner.class);
		if(banners == null || banners.size() == 0) {
			return view;
		}
		
		view = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_banner, null);
		vpBanner = (ViewPager) view.findViewById(R.id.vpBanner);
		tvBannerTitle = (TextView) view.findViewById(R.id.tvBannerTitle);
		LinearLayout indicatorContainer = (LinearLayout) view.findViewById(R.id.indicatorContainer);
		
		vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// The old dot is cleared before the new index is computed. For example, with 3
				// banners, moving from 2147483646 to 2147483647 gives 2147483647 % 3 = 1, so the
				// second dot lights up and the second title is shown.
				indicatorViews.get(curBannerIndex).setImageResource(R.drawable.banner_unselected);
				curBannerIndex = position % indicatorViews.size();
				indicatorViews.get(curBannerIndex).setImageResource(R.drawable.banner_selected);
				tvBannerTitle.setText(banners.get(curBannerIndex).getTitle());
			}
		});
		
		// Touching the pager cancels auto-scroll; lifting the finger restarts it after 3 s, so the
		// carousel does not jump while the user is swiping.
		vpBanner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				switch(event.getAction()){
	                case MotionEvent.ACTION_DOWN:
	                	mHandler.removeMessages(MSG_BANNER_SCROLL);
	                	break;
	                case MotionEvent.ACTION_UP:
	                	mHandler.removeMessages(MSG_BANNER_SCROLL);
	                	mHandler.sendEmptyMessageDelayed(MSG_BANNER_SCROLL, 3000);
	                	break;
				}
				// Returning false leaves the touch event unconsumed, so the ViewPager still
				// performs the swipe itself.
				return false;
			}
		});
		
		// Index and lists are rebuilt here so that a refresh with a different banner count does
		// not index into stale dots.
		curBannerIndex = 0;
		indicatorViews = new ArrayList<ImageView>();
		bannerViews = new ArrayList<View>();
		HomeModuleBanner banner;
		for (Iterator<?> it = banners.iterator(); it.hasNext();) {
			banner = (HomeModuleBanner) it.next();			
			View container = createBanner(banner);
			bannerViews.add(container);
			ImageView ivIndicator = createIndicator();
			indicatorViews.add(ivIndicator);
			indicatorContainer.addView(ivIndicator);
		}
		// the cyclic pager needs at least three pages
		while(bannerViews.size() < 3) {
			for (Iterator<?> it = banners.iterator(); it.hasNext();) {
				banner = (HomeModuleBanner) it.next();
				View container = createBanner(banner);
				bannerViews.add(container);
			}
		}
		
		CyclePagerAdapter adapter = new CyclePagerAdapter(bannerViews);		
		vpBanner.setAdapter(adapter);
		
		return view;
	}
	
	private View createBanner(final HomeModuleBanner banner) {
		// The id is captured once so that the click handler does not need the banner object.
		final int videoId = banner.getVideoId();
		
		FrameLayout container = new FrameLayout(appContext);
		
		android.widget.FrameLayout.LayoutParams lpImageView;
		
		ImageView imageView = new ImageView(appContext);
		lpImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);			
		imageView.setLayoutParams(lpImageView);
		
		imageView.setBackgroundColor(0x00000000);
		// FIT_XY stretches the image to fill the container exactly, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// default_carousel is passed to appContext.setImageView together with the banner's image
		// address and the target view.
		appContext.setImageView(R.drawable.default_carousel, banner.getImg(), imageView);
		container.addView(imageView);
		
		container.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				loadVideo(videoId);
			}
		});
		
		return container;
	}
	
	private ImageView createIndicator() {
		ImageView imageView = new ImageView(appContext);
		LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A 5 dp left margin spaces the dots; each starts unselected, and onPageSelected swaps the
		// drawable.
		lpImageView.leftMargin = dp5;
		imageView.setLayoutParams(lpImageView);
		imageView.setBackgroundColor(0x00000000);
		imageView.setImageResource(R.drawable.banner_unselected);
		return imageView;
	}
	
	private View createDivider() {
		View view = new View(appContext);
		// The divider is a blank, full-width view 10 dp high, added between module views by
		// buildHomePage.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp10));
		return view;
	}
	
	private void loadVideo(int videoId) {
		// show the loading view
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_checkedid", videoId);
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		
		AppClient.get("https://api.videoportal.example/api/action=videoinfo", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
				
				JSONObject object = JSON.parseObject(new String(bytes));
				Video video = null;
				try {
					// Both a null result and an AppException from Video.parse are reported as
					// MSG_LOAD_VIDEO_DETAIL_FAILED, which hides the overlay and shows a toast.
					video = Video.parse(object.getJSONObject("info"));
					if(video != null) {
						Message msg = mHandler.obtainMessage(MSG_LOAD_VIDEO_DETAIL_SUCCEED, video);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_DETAIL_FAILED);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_DETAIL_FAILED);
				}						
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_DETAIL_FAILED);
			}
		});
	}
	
	private void loadLiveVideo(final HomeModuleLive live) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", live.getLiveId());
		// This request sends only the live id and no login fields, and it shows no loading
		// overlay.
		AppClient.get("http://api.videoportal.example/api/action=getliveurl", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getliveurl");
				
				String response = new String(bytes);
				
				JSONObject jsonObject = JSON.parseObject(response);
				String baseURL = jsonObject.getString("url");
				
				// A missing or empty url ends the success path with nothing sent to the handler
				// and no message shown to the user.
				if(baseURL != null && !"".equals(baseURL)) {
					NewVideoUrl zhanqiUrl = new NewVideoUrl();
					zhanqiUrl.setType(2);
					zhanqiUrl.setBaseURL(baseURL);
					
					String urls = jsonObject.getString("allurl");
					if(urls != null) {
						// "|" is a regex metacharacter in String.split, so it is escaped. Exactly
						// three parts are mapped in reverse: part 2 becomes NORMAL, part 1 HIGH
						// and part 0 SUPER. Any other count leaves the resolution list unset.
						String[] allurl = urls.split("\\|");
						if(allurl.length == 3) {
							List<UrlBean> urlBeans = new ArrayList<UrlBean>();
							
							UrlBean bean0 =  new UrlBean();
							bean0.setResolution(ResolutionUtils.Resolution.NORMAL.getKey());
							bean0.setUrl(allurl[2]);
							urlBeans.add(bean0);
		                   
							UrlBean bean1 =  new UrlBean();
							bean1.setResolution(ResolutionUtils.Resolution.HIGH.getKey());
							bean1.setUrl(allurl[1]);
							urlBeans.add(bean1);
		                   
							UrlBean bean2 = new UrlBean();
							bean2.setResolution(ResolutionUtils.Resolution.SUPER.getKey());
							bean2.setUrl(allurl[0]);
							urlBeans.add(bean2);
		                   
							zhanqiUrl.setListUrl(urlBeans);
						}
					}
					zhanqiUrl.setVideoId(live.getLiveId());
					zhanqiUrl.setTitle(live.getName());
					
					// The bundle holds the url object and the live image address, and
					// MSG_LOAD_LIVE_VIDEO forwards it unchanged as the "data" extra.
					Message msg = Message.obtain();
			        msg.what = MSG_LOAD_LIVE_VIDEO; 
			        Bundle bundle = new Bundle(); 
			        bundle.putSerializable("url", zhanqiUrl); 
			        bundle.putString("imageUrl", live.getImage());
			        msg.setData(bundle);           
			        mHandler.sendMessage(msg);
				}
			}
		
			@Override
		    public void onFailure(int statusCode, Header[] headers, byte[] bytes,
		                          Throwable throwable) {
		        // The toast is posted to the handler so that it is shown from the handler's thread
		        // rather than from the callback.
		        mHandler.post(new Runnable() {
		        	@Override
		        	public void run() {
		        		appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
		        	}
		        });
		    }
		});
	}
	
	private void loadNews() {
    	int gtype = Integer.valueOf(gameType.getGtype());
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("gtype", gtype);
        // The page number comes from curNewsIndex and is advanced only in updateNewsList, so a
        // failed request asks for the same page again next time.
        params.put("p", curNewsIndex);
    	AppClient.get("http://api.videoportal.example/api/action=GetNewsVideosList", params, new AsyncHttpResponseHandler() {    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
    			MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:GetNewsVideosList");
    			
    			String response = new String(bytes);
				// A news page comes back as a single HomeModule whose content is a JSON array of
				// news items and whose isLastPage flag controls further paging.
				HomeModule newsModule = JSONObject.parseObject(response, HomeModule.class);
				
				Message msg = mHandler.obtainMessage(MSG_LOAD_NEWS_LIST, newsModule);
    			mHandler.sendMessage(msg);
    		}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
    			mHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					// On failure the pull-up spinner has to be stopped here, because
    					// updateNewsList, which normally stops it, is never reached.
    					svHome.onRefreshComplete();
    					appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
    				}
    			});
    		}
		});
	}
	
	private void updateNewsList(HomeModule newsModule) {
		svHome.onRefreshComplete();
		
		// canPullUp is updated from isLastPage before the content check, but the pull mode itself
		// changes only when items are appended.
		canPullUp = !newsModule.isLastPage();
		// Empty content ends the update without changing the pull mode or the page number.
		if(newsModule.getContent() == null || "".equals(newsModule.getContent())) {
			return;
		}
		List<HomeModuleNews> nextPageNewsList = JSONArray.parseArray(newsModule.getContent(), HomeModuleNews.class);
		if(nextPageNewsList != null) {
			if(canPullUp) {
				svHome.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				svHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			newsList.addAll(nextPageNewsList);
			newsAdapter.notifyDataSetChanged();
			// The page number goes up only after items were appended; for example, after pages 2
			// and 3 load, the next request asks for page 4.
			curNewsIndex++;
		}
	}
	
	/**
	 * Every network callback and click listener posts here, so page building, navigation and
	 * toasts all run in handleMessage on the looper of the thread that created the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {	
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case MSG_LOAD_HOME:
					initHomePage();
					break;
				case MSG_REFRESH_HOME:
					refreshHomePage();
					break;
				case MSG_BANNER_SCROLL:
					if(vpBanner != null) {
						// Advancing by one page and rescheduling makes this message repeat every 3
						// s until it is removed by a touch or by onDestroy.
						vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);
						
						mHandler.removeMessages(MSG_BANNER_SCROLL);
						mHandler.sendEmptyMessageDelayed(MSG_BANNER_SCROLL, 3000);
					}
					break;
				case MSG_LOAD_QUIZ_LIST:
					// Quiz pages are local HTML files under the app's assets path, opened in
					// WebViewFragmentActivity.
					String url = AppContext.getAssetsPath() + "index.html";
					Intent quizIntent = new Intent(mActivity, WebViewFragmentActivity.class);
					quizIntent.putExtra("url", url);
					startActivity(quizIntent);
					break;
				case MSG_LOAD_QUIZ_DETAIL:
					url = AppContext.getAssetsPath() + "detail.html#ctid=" + msg.obj;
					Intent quizDetailIntent = new Intent(mActivity, WebViewFragmentActivity.class);
					quizDetailIntent.putExtra("url", url);
					startActivity(quizDetailIntent);
					break;
				case MSG_LOAD_SUBSCRIBE_LIST:
					// The subscribed list requires a logged-in user; otherwise the login screen
					// opens instead.
					if(appContext.isLogin()) {				
						Intent intent = new Intent(mActivity, RecordActivity.class);
						intent.putExtra("type", RecordActivity.TYPE_SUBSCRIBE);
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent(mActivity, LoginActivity.class);
						startActivity(loginIntent);
					}
					break;
				case MSG_LOAD_LATEST_LIST:
					Intent latestIntent = new Intent(mActivity, RecordActivity.class);
					latestIntent.putExtra("type", RecordActivity.TYPE_NEW_VIDEO);
					startActivity(latestIntent);
					break;
				case MSG_LOAD_NEWS_LIST:
					updateNewsList((HomeModule) msg.obj);					
					break;
				case MSG_LOAD_NEWS_DETAIL:
					url = AppContext.getAssetsPath() + "information.html#InfoID=" + msg.obj;
					Intent newsDetailIntent = new Intent(mActivity, WebViewFragmentActivity.class);
					newsDetailIntent.putExtra("url", url);
					startActivity(newsDetailIntent);
					break;
				case MSG_LOAD_RANK_HOT_LIST:
					Intent hotIntent = new Intent(mActivity, HotFragmentActivity.class);
					hotIntent.putExtra("gameType", gameType);
					hotIntent.putExtra("rankType", 1);
					startActivity(hotIntent);
					break;
				case MSG_LOAD_RANK_POPULAR_LIST:
					Intent popularIntent = new Intent(mActivity, HotFragmentActivity.class);
					popularIntent.putExtra("gameType", gameType);
					popularIntent.putExtra("rankType", 2);
					startActivity(popularIntent);
					break;
				case MSG_LOAD_CHANNEL:
					if(msg.obj != null) {
						// The message object is either the gtype string from a video module header
						// or the boxed jumpId from an album, and String.valueOf followed by
						// Integer.valueOf turns both into an int.
						EnterChannelEvent event = new EnterChannelEvent(Integer.valueOf(String.valueOf(msg.obj)), msg.arg1, msg.arg2);
				    	EventBus.getDefault().post(event);
					}
					break;
				case MSG_LOAD_SEARCH:
					Intent searchIntent = new Intent(mActivity, SearchActivity.class);
					searchIntent.putExtra("gtype", Integer.valueOf(gameType.getGtype()));
					startActivity(searchIntent);
					break;
				case MSG_LOAD_VIDEO_DETAIL_SUCCEED:
					// The overlay shown by loadVideo is hidden before the result is checked, so it
					// is hidden on both branches.
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					Video video = (Video) msg.obj;
					if(video == null) {
						appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
						break;
					}
					
					Intent intent = new Intent(appContext, VideoDetailActivity.class);			
					intent.putExtra("videoId", video.getCheckId());
					// The activity is started from the application context, which Android only
					// allows with FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
					break;
				case MSG_LOAD_LIVE_VIDEO:
					Intent liveIntent = new Intent(appContext, VideoPlay.class);
					liveIntent.putExtra("data", msg.getData());
					liveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(liveIntent);
					break;
				case MSG_LOAD_VIDEO_DETAIL_FAILED:
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);				
					appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
					break;
				case MSG_NO_NETWORK:
					// This case covers both failed requests and empty module lists: it ends any
					// pull-to-refresh, hides the overlay and shows a short toast.
					svHome.onRefreshComplete();
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);				
					appContext.toast(R.string.network_not_connected, Toast.LENGTH_SHORT);
					break;
				case JGConstant.LoadingShow:
					// show the loading view
					if(mLoadingView != null && mLoadingView.getVisibility() == View.GONE) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					break;				
				case JGConstant.LoadingHide:
					// hide the loading view
					if(mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		// The lazy reload on resume applies only to a recommend tab that has not been built, is
		// not already loading and is visible to the user.
		if(gameType != null && gameType.isRecommend() && !isInit && !isLoading && getUserVisibleHint()) {
			isLoading = true;
			// When the page did not come from the cache, getHomeModules(false) was already called
			// by initLocalHomeData, so only the flag is set here.
			if(isLocal) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The 300 ms delay lets the cached page build and the fragment settle
						// before the network refresh replaces the page through MSG_REFRESH_HOME.
						getHomeModules(true);
					}
				}, 300);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The appContext check skips the reload when visibility changes before that field has been
		// set.
		if(!isInit && !isLoading && appContext != null && isVisibleToUser) {
			isLoading = true;
			if(isLocal) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getHomeModules(true);
					}
				}, 300);
			}
		}
	}
	
	private void initLocalHomeData() {
		try {
			// gameType must already be set, and its gtype must parse as an int; the cached JSON is
			// looked up by that number.
			String data = dbManager.queryHomeData(Integer.valueOf(gameType.getGtype()));
			if(data != null && !"".equals(data)) {			
				modules = JSONArray.parseArray(data, HomeModule.class);
				// isLocal is set whenever cached text exists, even if it parses to no modules, so
				// a later visibility change can still fetch from the network.
				isLocal = true;
				
				if(modules != null && modules.size() > 0) {
					final Message msg = mHandler.obtainMessage(MSG_LOAD_HOME, modules);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_NO_NETWORK);
				}
			} else {
				// Without a cache, the first load comes from the network with isRefresh false,
				// which ends in initHomePage.
				getHomeModules(false);
			}
		} catch (VideoDBManager.SQLException e) {
			// A database error is printed, and no network request is made from here, so the page
			// stays empty until a refresh or the lazy reload.
			e.printStackTrace();
		}
	}
}
