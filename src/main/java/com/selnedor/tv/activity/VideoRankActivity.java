/*
 * Shows a ranked list of videos for the game type stored in AppConfig, and opens a video's detail
 * screen when a row is tapped. onCreate creates the handler and wires the views before it starts
 * the request, so mHandler and adapter exist before any response arrives. A successful response is
 * parsed in two steps: first into a CommonResponseModel envelope, then its content into
 * VideoSummaryModel items, which replace the videos field. A message to the handler then runs
 * setData, which hands that list to the adapter. The videos field is shared by the response
 * callback, setData and the row click listener, which looks rows up in it by position.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.VideoRankAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRankActivity extends BaseActivity {

    /**
     * Message code that makes the handler call setData once a new list has been parsed.
     */
    private static final int MSG_SET_VIDEO_RANK = 0x1;

    private GhostHandler mHandler;

    private View layoutBack;
    private ListView lvVideo;
    private VideoRankAdapter adapter;

    /**
     * Null until the first successful response and null again after onDestroy; rows are looked up
     * in it by list position.
     */
    private List<VideoSummaryModel> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_video_rank);
        // Created before requestData, so the response callback has a handler to post to.
        mHandler = new GhostHandler(this);
        initView();
        requestData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued MSG_SET_VIDEO_RANK, so setData is not run from the queue after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        videos = null;
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRankActivity.this.finish();
            }
        });

        lvVideo = (ListView) findViewById(R.id.lvVideo);
        adapter = new VideoRankAdapter(VideoRankActivity.this);
        lvVideo.setAdapter(adapter);
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoRankActivity.this, NewVideoDetailActivity.class);
                // The position indexes videos directly, which matches the rows because setData
                // gives the adapter this same list.
                intent.putExtra("videoId", videos.get(position).getId());
                intent.putExtra("isLive", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void handleIntent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {

        // The stored game type id is sent as the gametype request parameter.
        int gameTypeId = AppConfig.getGameTypeId(VideoRankActivity.this);

        Map<String, Object> params = new HashMap<>();
        params.put("gametype", gameTypeId);

        HttpHelper.getAsync(VideoRankActivity.this, "/video/rank", "http://api.example/api/video/rank", params, new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                long t1 = System.currentTimeMillis();
                CommonResponseModel responseObj = JSONObject.parseObject(responseString, CommonResponseModel.class);

                long t2 = System.currentTimeMillis();
                // Logs how many milliseconds parsing the envelope took; the content parse below is
                // timed the same way.
                Log.e("test", "convert 1st package:" + (t2 - t1));

                if (responseObj.isSucceed()) {
                    t1 = System.currentTimeMillis();
                    // The envelope's content is itself a JSON array string, parsed here into the
                    // list that replaces videos.
                    videos = JSONArray.parseArray(responseObj.getContent(), VideoSummaryModel.class);

                    t2 = System.currentTimeMillis();
                    Log.e("test", "convert 2nd package:" + (t2 - t1));

                    // The adapter is updated through the handler rather than directly;
                    // handleMessage checks the weak reference first.
                    mHandler.sendEmptyMessage(MSG_SET_VIDEO_RANK);
                }
                else {
                    // An unsuccessful envelope and a transport failure both end in the same short
                    // toast, and the current list is left as it was.
                    ToastHelper.toast(VideoRankActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(VideoRankActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void setData() {
        // notifyDataSetChanged makes the ListView ask the adapter again for its count and rows.
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    private class GhostHandler extends Handler {

        private WeakReference<VideoRankActivity> mOuter;

        public GhostHandler(VideoRankActivity outer) {
            mOuter = new WeakReference<VideoRankActivity>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            // Acts only while the reference still resolves; message codes other than
            // MSG_SET_VIDEO_RANK are ignored.
            VideoRankActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case MSG_SET_VIDEO_RANK:
                        setData();
                        break;
                }
            }
        }
    }
}
