/*
 * Shows a grid of game types received through the launching intent and highlights the current one.
 * Tapping a different type posts a GameTypeChangeEvent and closes the screen with a slide-to-top
 * animation. handleIntent must run before initView, which reads curGameType and gameTypes.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.norvatix.app.R;
import com.norvatix.app.adapter.StaticGameTypeAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.event.GameTypeChangeEvent;
import com.norvatix.widget.GridViewForScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** 以动画方式进出的游戏类型选择界面 */
public class StaticGameTypeActivity extends BaseFragmentActivity {

    private VideoDBManager dbManager;

    private GridViewForScrollView gvGameType;
    private StaticGameTypeAdapter gameTypeAdapter;
    private ImageButton ibCancel;

    /**
     * The empty list is replaced by the intent's list in handleIntent; the adapter and click
     * handler both use the replacement.
     */
    private List<GameType> gameTypes = new ArrayList<GameType>();
    private GameType curGameType;

    /**
     * Extra keys: the caller puts a Serializable list of GameType under "gameTypes" and the
     * current GameType under "curGameType".
     */
    public static final String EXTRA_GAME_TYPES = "gameTypes";
    public static final String EXTRA_CUR_GAME_TYPE = "curGameType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_static_game_type);

        dbManager = appContext.getDbManager();
        handleIntent();
        initView();
    }

    @Override
    protected void initView() {
        gvGameType = (GridViewForScrollView) findViewById(R.id.gvGameType);
        gvGameType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GameType gameType = gameTypes.get(position);
                // Types are compared by getGtype against the adapter's current type, so tapping
                // the already-selected type does nothing and the screen stays open.
                if (!gameType.getGtype().equals(gameTypeAdapter.getCurGameType())) {
                    gameTypeAdapter.setCurGameType(gameType.getGtype());
                    gameTypeAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new GameTypeChangeEvent(gameType));
                    // Calls onBackPressed rather than finish so the overridden exit animation also
                    // applies when a type is chosen.
                    StaticGameTypeActivity.this.onBackPressed();
                }
            }
        });
        gameTypeAdapter = new StaticGameTypeAdapter(appContext);
        gameTypeAdapter.setTypes(gameTypes);
        gameTypeAdapter.setCurGameType(curGameType.getGtype());
        gameTypeAdapter.setAdapterType("GridView");     //告诉adapter是GridView 还是 ListView
        gvGameType.setAdapter(gameTypeAdapter);

        ibCancel = (ImageButton) findViewById(R.id.ibCancel);
        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, so the slide animations apply to
        // this exit.
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
    }

    private void handleIntent() {
        curGameType = (GameType) getIntent().getSerializableExtra(EXTRA_CUR_GAME_TYPE);
        gameTypes = (List<GameType>) getIntent().getSerializableExtra(EXTRA_GAME_TYPES);
    }
}
