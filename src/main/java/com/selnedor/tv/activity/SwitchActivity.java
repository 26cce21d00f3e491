/*
 * Lets the user pick a game type from a grid, both on first launch and later as a switch screen.
 * onCreate reads the first-launch flag and the stored types from dbManager and shows them, and
 * setData schedules a server fetch 500 ms later. A successful fetch replaces gameTypes and returns
 * through the handler to setData, which on that second pass saves the list into appContext and the
 * database. On first launch a pick opens MainActivity and clears the flag. Otherwise the screen
 * closes, and a GameTypeChangeEvent is posted only if the type changed.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.GameTypeAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.GameTypeChangeEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class SwitchActivity extends BaseActivity {
    private static final int MSG_SET_GAME_TYPE = 1;

    private View layoutBack;
    private TextView tvSwitch;
    private GridView gvType;
    private GameTypeAdapter adapter;
    /**
     * False only for the first setData call. It decides between scheduling the fetch and
     * persisting the fetched list.
     */
    private boolean isInit;

    private List<GameTypeModel> gameTypes;
    private GhostHandler mHandler;
    /**
     * Read once in initData. It decides the title, the back row's visibility and what a grid pick
     * does.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView and setData, because setData posts the delayed fetch on this
        // handler.
        mHandler = new GhostHandler(this);
        setContentView(R.layout.page_switch);
        initView();
        handleIntent();
        initData();
        setData();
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
        // Drops the pending delayed fetch and any queued MSG_SET_GAME_TYPE message, so neither can
        // run setData after destroy.
        mHandler.removeCallbacksAndMessages(null);
        gameTypes = null;
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchActivity.this.finish();
            }
        });
        tvSwitch = (TextView) findViewById(R.id.tvSwitch);
        gvType = (GridView) findViewById(R.id.gvType);
        adapter = new GameTypeAdapter(SwitchActivity.this);
        gvType.setAdapter(adapter);
        gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes gameTypes directly, so the adapter must list the types
                // in the same order as this field.
                GameTypeModel curGameType = gameTypes.get(i);
                if (isFirst) {
                    appContext.setCurGameType(gameTypes.get(i));
                    Intent intent = new Intent(SwitchActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    // The first-launch flag is cleared only after a type is picked. Leaving
                    // without picking shows this screen in its first-launch form again.
                    AppConfig.setIsFirst(SwitchActivity.this, false);
                } else {
                    finish();
                    // Because the pick is compared with the stored id, picking the current type
                    // only closes the screen and posts no event.
                    if (curGameType.getId() != AppConfig.getGameTypeId(SwitchActivity.this)) {
                        appContext.setCurGameType(gameTypes.get(i));
                        EventBus.getDefault().post(new GameTypeChangeEvent());
                    }
                }
            }
        });
    }

    @Override
    protected void handleIntent() {

    }

    @Override
    protected void initData() {
        isFirst = AppConfig.getIsFirst(this);
        if (isFirst) {
            layoutBack.setVisibility(View.GONE);
            tvSwitch.setText("选择类型");
        } else {
            layoutBack.setVisibility(View.VISIBLE);
            tvSwitch.setText("切换类型");
        }
        // The types stored in the database are shown first; the server list replaces them later
        // through setData.
        gameTypes = dbManager.queryAllGameTypes();
    }

    @Override
    protected void requestData() {
        HttpHelper.getAsync(this, "/game/list", "http://api.example/api/game/list", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                // A response that did not succeed is dropped without a toast, and the database
                // list stays on screen.
                if (response.isSucceed()) {
                    gameTypes = JSONArray.parseArray(response.getContent(), GameTypeModel.class);
                    // The parsed list is stored in gameTypes here, but the adapter and database
                    // change only when the handler runs setData.
                    mHandler.sendEmptyMessage(MSG_SET_GAME_TYPE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastHelper.toast(SwitchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void setData() {
        int gameTypeId = AppConfig.getGameTypeId(this);
        adapter.setCurGameTypeId(gameTypeId);
        adapter.setGameTypes(gameTypes);
        adapter.notifyDataSetChanged();
        // First pass shows the stored types and schedules a refresh; later passes persist the fetched list
        if (!isInit) {
            isInit = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 500);
        } else {
            // Second and later passes overwrite the stored types: every row is deleted and then
            // the fetched list is inserted.
            appContext.setGameTypes(gameTypes);
            dbManager.deleteAllGameTypes();
            dbManager.insertGameTypes(gameTypes);
        }
    }

    private class GhostHandler extends Handler {
        private WeakReference<SwitchActivity> mOuter;

        public GhostHandler(SwitchActivity activity) {
            mOuter = new WeakReference<SwitchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SwitchActivity outer = mOuter.get();
            // Messages are handled only while the activity can still be reached through the weak
            // reference.
            if (outer != null) {
                switch (msg.what) {
                    case MSG_SET_GAME_TYPE:
                        setData();
                        break;
                }
            }
        }
    }
}
