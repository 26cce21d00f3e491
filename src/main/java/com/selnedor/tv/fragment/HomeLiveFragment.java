/*
 * Shows a pull-to-refresh grid of live entries for the current game type, fetched by an
 * asynchronous HTTP request. The first onCreateView inflates the view and requests data once.
 * Later requests happen in onResume only after HomeFragment has cleared isLoaded and set
 * needToRefresh. The HTTP callbacks do not touch views directly; they post message codes to a
 * GhostHandler. That handler calls setData, showLoading or hideLoading unless the fragment is
 * destroyed or collected. Tapping an item opens the detail screen with that entry's id.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.LiveDetailActivity;
import com.selnedor.tv.adapter.HomeLiveAdapter;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.HomeLiveModel;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeLiveFragment extends BaseFragment {

	/**
	 * Kept apart from BaseFragment's 1000 and 1001 so the handler's switch can tell the codes
	 * apart.
	 */
	private static final int MSG_SET_HOME_LIVE = 1;
	
    /*
     * 用于标记当前页面是否加载过数据
     */
    private boolean isLoaded = false;
    /**
     * onResume reloads only when isLoaded is false and needToRefresh is true together; the setters
     * below are how HomeFragment arranges that.
     */
    private boolean needToRefresh = false;
    
    public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
    
    public void setNeedToRefresh(boolean needToRefresh) {
		this.needToRefresh = needToRefresh;
	}
	
    private PullToRefreshGridView gvLive;
    private List<HomeLiveModel> liveList;
    private HomeLiveAdapter adapter;

    private GhostHandler mHandler;
    private boolean mDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.page_home_live, null);
            initView();
            initData();
            requestData();
            setData();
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
        // Both flags are reset before the request, so another resume while the request is in
        // flight sends no second request.
        if(!isLoaded && needToRefresh) {
            isLoaded = true;
            needToRefresh = false;
            // Routed through the handler like every other view change in this class.
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            requestData();
        }
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked by the handler, so messages from a request that completes after destruction do
        // nothing.
        mDestroyed = true;
        liveList = null;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
     * Codes outside the three cases are ignored.
     */
    private static class GhostHandler extends Handler {

        private WeakReference<HomeLiveFragment> mOuter;

        public GhostHandler(HomeLiveFragment fragment) {
            mOuter = new WeakReference<HomeLiveFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeLiveFragment outer = mOuter.get();
            if (outer != null && !outer.mDestroyed) {
                switch (msg.what) {
                    case MSG_SET_HOME_LIVE:
                        outer.setData();
                        break;
                    case MSG_SHOW_LOADING:
                        outer.showLoading();
                        break;
                    case MSG_HIDE_LOADING:
                        outer.hideLoading();
                        break;
                }
            }
        }
    }

    @Override
    protected void initView() {
        gvLive = (PullToRefreshGridView)rootView.findViewById(R.id.gvLive);
        adapter = new HomeLiveAdapter(appContext);
        gvLive.setAdapter(adapter);
        gvLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, LiveDetailActivity.class);
                // Reads liveList at click time, so the position indexes the most recently parsed
                // list.
                intent.putExtra("videoId", liveList.get(position).getId());
                intent.putExtra("isLive", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void requestData() {
        // Uses the game type that is current when the request is sent, so a request after a switch
        // fetches the new type's entries.
        GameTypeModel gameType = appContext.getCurGameType();

        Map<String, Object> params = new HashMap<>();
        params.put("gameType", gameType.getId());
        HttpHelper.getAsync(mActivity, "/live/index", "http://api.example/api/live/index", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        // The overlay is hidden on every outcome, before the body is parsed.
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);

                        CommonResponseModel response = JSONObject.parseObject(content, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            // Replaces the whole list. The grid changes only when the handler
                            // later runs setData.
                            liveList = JSONArray.parseArray(response.getContent(), HomeLiveModel.class);
                            mHandler.sendEmptyMessage(MSG_SET_HOME_LIVE);
                        } else {
                            // A response that parses but reports failure shows the same error
                            // toast as a transport failure.
                            ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void setData() {
        // Ends the pull-to-refresh indicator, then hands the list to the adapter. When called
        // directly from onCreateView, liveList may still be null because the request runs
        // asynchronously.
        gvLive.onRefreshComplete();
        adapter.setLiveList(liveList);
        adapter.notifyDataSetChanged();
	}
}
