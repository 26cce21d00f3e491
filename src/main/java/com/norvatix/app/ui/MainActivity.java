/*
 * Runs the main screen: five fragments sit in a pager and are switched only through a row of
 * footer image tabs, while the header's title and buttons change to suit the chosen tab.
 * footTabChange drives this. It records the tab, updates the footer icons, the pager page, the
 * title and the header visibility, then schedules reloadContent, which uses the need-load flags to
 * decide what to refresh. EventBus events change the game type on the home or channel fragment,
 * jump to the channel tab or mark the follow tab for reset. JgHandler runs the delayed update
 * check, the back-press exit window and the forced-update dialog on the main thread.
 */
package com.norvatix.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.adapter.JGFragmentPagerAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.app.fragment.ChannelFragment;
import com.norvatix.app.fragment.DiscoverFragment;
import com.norvatix.app.fragment.FollowFragment;
import com.norvatix.app.fragment.HomeFragment;
import com.norvatix.app.fragment.UserFragment;
import com.norvatix.event.EditGameTypeEvent;
import com.norvatix.event.EnterChannelEvent;
import com.norvatix.event.GameTypeChangeEvent;
import com.norvatix.event.UILogoutEvent;
import com.norvatix.widget.NoSlidingViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 首页，底部为一组ImageView，中间为ViewPager
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Title string ids indexed by the footer tab constant, so their order must stay home, channel,
     * follow, discover, user.
     */
    private int[] headTitles;
    /**
     * Message codes handled by JgHandler: a delayed update check, the end of the back-press exit
     * window, and the forced-update dialog.
     */
    private static final int MSG_CHECK_UPDATE = 0x01;
    private static final int MSG_IGNORE_UPDATE = 0x02;
    private static final int MSG_FORCE_UPDATE = 0x03;
    private VideoDBManager dbManager;
    private TextView mHeaderTitleTextView;
    /**
     * Read and cleared in reloadContent; starting true makes the first visit to the channel tab
     * refresh it, and EnterChannelEvent sets it again.
     */
    private boolean isNeedLoadChannel = true;
    private boolean isNeedLoadHome = false;
    private boolean isNeedLoadUser = true;
    /**
     * Set on logout and cleared once reloadContent has reset the follow fragment, so the reset
     * happens on the next visit to that tab.
     */
    private boolean isNeedResetFollow = false;
    private NoSlidingViewPager mMainViewPager;
    private ArrayList<Fragment> mFragmentList;
    private JGFragmentPagerAdapter mMainPagerAdapter;
    // view from layout
    /* header */
    private View skinHeader;
    private ImageButton mHeaderDropDownImageButton;
    private ImageButton mHeaderSearchImageButton;
    private ImageButton mHeaderRecordImageButton;
    private ImageButton mHeaderSetImageButton;
    private ImageButton mHeaderRefreshImageButton;
    /* footer */
    private ImageView[] mFooterImageViews;
    private ImageView mFooterHomeImageView;
    private ImageView mFooterDiscoveryImageView;
    private ImageView mFooterUserImageView;
    private ImageView mFooterChannelImageView;
    private ImageView mFooterFollowImageView;
    // other
    private static final int FOOTER_TAB_HOME = 0;
    private static final int FOOTER_TAB_CHANNEL = 1;
    private static final int FOOTER_TAB_FOLLOW = 2;
    private static final int FOOTER_TAB_DISCOVERY = 3;
    private static final int FOOTER_TAB_USER = 4;
    /**
     * -1 means no tab applied yet, so the next footTabChange always runs in full;
     * EnterChannelEvent sets it back to -1 to force a re-apply.
     */
    private int mFooterPreSelected = -1;
    private int mFooterTab = FOOTER_TAB_HOME;

    private View.OnClickListener mFooterClickListener;
    private FollowFragment mFollowFragment;
    private UserFragment mUserFragment;
    private DiscoverFragment mDiscoverFragment;
    private HomeFragment mHomeFragment;
    private ChannelFragment mChannelFragment;

    // UMeng startForceUpdate
    private JgHandler mHandler;
    /**
     * True for the 3 seconds after the first back press; a second press in that window finishes
     * the activity.
     */
    private boolean isExit;
    private FeedbackAgent agent;
    /**
     * Being an instance field, it starts false for each new activity instance, so every onCreate
     * schedules one check.
     */
    private boolean initCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);
        dbManager = appContext.getDbManager();
        EventBus.getDefault().register(this);
        initView();

        // create handler
        mHandler = new JgHandler(this);
        if (!initCheck) {
            // The update check runs 5000 ms after creation, on the main thread through the
            // handler.
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, 5000);
            initCheck = true;
        }

        // The emoji file text loads on a background thread so onCreate does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(appContext);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume mFooterPreSelected is -1, so the home tab is applied in full; later
        // resumes pass the tab already selected, which footTabChange treats as a repeat and
        // ignores.
        footTabChange(mFooterTab);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 清除回调
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the game type on the home fragment and refreshes it whichever tab is showing.
     */
    public void onEvent(EditGameTypeEvent event) {
        GameType curGameType = event.getCurGameType();
        mHomeFragment.setCurGameType(curGameType);
        mHomeFragment.refresh();
    }

    public void onEvent(GameTypeChangeEvent event) {
        // The change reaches only the fragment of the current tab; on follow, discovery or user it
        // is ignored. Channel takes the GameType object, while home takes the gtype as a string.
        switch (mFooterTab) {
            case FOOTER_TAB_CHANNEL:
                mChannelFragment.setCurGameType(event.getType());
                changeChannelTitle();
                mChannelFragment.refresh();
                break;
            case FOOTER_TAB_HOME:
                mHomeFragment.changeCurGameType(event.getGtype() + "");
                break;
        }
    }

    public void onEvent(EnterChannelEvent event) {
        if (mChannelFragment != null) {
            try {
                // On SQLException the stack trace is printed and the tab does not switch.
                GameType gameType = dbManager.queryGameTypeByGtype(event.getGtype() + "");
                mChannelFragment.setCurGameType(gameType);
                mChannelFragment.setLinkTopChannel(event.getLinkTopChannel());
                mChannelFragment.setLinkSubChannel(event.getLinkSubChannel());
                isNeedLoadChannel = true;
                // Clearing the previous selection makes footTabChange apply the channel tab even
                // if it is already shown, and isNeedLoadChannel makes the delayed reload refresh
                // it with the new links.
                mFooterPreSelected = -1;
                footTabChange(FOOTER_TAB_CHANNEL);
            } catch (VideoDBManager.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEvent(UILogoutEvent event) {
        isNeedResetFollow = true;
    }

    /**
     * Resets all five icons, then highlights the one for mFooterTab, so mFooterTab must be updated
     * before this is called.
     */
    private void footTabImageChange() {
        mFooterHomeImageView.setImageResource(R.drawable.icon_footer_home_unselected);
        mFooterChannelImageView.setImageResource(R.drawable.icon_footer_channel_unselected);
        mFooterFollowImageView.setImageResource(R.drawable.icon_footer_follow_unselected);
        mFooterDiscoveryImageView.setImageResource(R.drawable.icon_footer_discover_unselected);
        mFooterUserImageView.setImageResource(R.drawable.icon_footer_user_unselected);

        switch (mFooterTab) {
            case FOOTER_TAB_HOME:
                mFooterHomeImageView.setImageResource(R.drawable.icon_footer_home_selected);
                break;
            case FOOTER_TAB_CHANNEL:
                mFooterChannelImageView
                        .setImageResource(R.drawable.icon_footer_channel_selected);
                break;
            case FOOTER_TAB_FOLLOW:
                mFooterFollowImageView.setImageResource(R.drawable.icon_footer_follow_selected);
                break;
            case FOOTER_TAB_DISCOVERY:
                mFooterDiscoveryImageView
                        .setImageResource(R.drawable.icon_footer_discover_selected);
                break;
            case FOOTER_TAB_USER:
                mFooterUserImageView.setImageResource(R.drawable.icon_footer_user_selected);
                break;
        }
    }

    @Override
    protected void initView() {
        // All three must finish before onResume, because footTabChange uses the header views, the
        // pager and the footer array.
        initHeader();
        initViewPager();
        initFooter();
    }

    private void initHeader() {
        skinHeader = findViewById(R.id.skin_header);
        // Hidden at start; footTabChange shows it on the channel, discovery and user tabs.
        skinHeader.setVisibility(View.GONE);
        headTitles = new int[]{R.string.header_home, R.string.header_channel,
                R.string.header_follow, R.string.header_discover,
                R.string.header_user};
        mHeaderTitleTextView = (TextView) findViewById(R.id.header_title);
        mHeaderTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title opens the game-type picker only on the channel tab, passing
                // the channel list and the current type when one exists.
                if (mFooterTab == FOOTER_TAB_CHANNEL) {//频道
                    Intent intent = new Intent(MainActivity.this, StaticGameTypeActivity.class);
                    // The list is cast so it can go in as a Serializable extra; a list object that
                    // is not Serializable would throw ClassCastException here.
                    intent.putExtra("gameTypes", (Serializable) appContext.getChannelGameTypes());
                    if (mChannelFragment != null)
                        intent.putExtra("curGameType", mChannelFragment.getCurGameType());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                }
            }
        });
        mHeaderDropDownImageButton = (ImageButton) findViewById(R.id.header_dropdown);
        // Opens the same picker as the title, but with no tab check; footTabChange makes this
        // button visible only on the channel tab.
        mHeaderDropDownImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, StaticGameTypeActivity.class);
                intent.putExtra("gameTypes", (Serializable) appContext.getChannelGameTypes());
                if (mChannelFragment != null)
                    intent.putExtra("curGameType", mChannelFragment.getCurGameType());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
            }
        });

        mHeaderSearchImageButton = (ImageButton) findViewById(R.id.header_search);
        mHeaderSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // The gtype extra is added only on the channel tab: it is 0 when there is no
                // current type or the type is "my channel", and otherwise the type's parsed gtype.
                if (mChannelFragment != null && mFooterTab == FOOTER_TAB_CHANNEL) {
                    int gtype = 0;
                    GameType gameType = mChannelFragment.getCurGameType();
                    if (gameType != null && !gameType.isMyChannel()) {
                        gtype = Integer.valueOf(gameType.getGtype());
                    }
                    intent.putExtra("gtype", gtype);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mHeaderRecordImageButton = (ImageButton) findViewById(R.id.header_record);
        mHeaderRecordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                intent.putExtra("type", RecordActivity.TYPE_RECORD);
                startActivity(intent);
            }
        });
        mHeaderRefreshImageButton = (ImageButton) findViewById(R.id.header_refresh);
        mHeaderRefreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mFooterPreSelected, which equals the current tab after any applied change;
                // only the channel tab reacts, and this button is visible only there.
                switch (mFooterPreSelected) {
                    case FOOTER_TAB_CHANNEL:
                        mChannelFragment.refresh();
                        break;
                    default:
                        break;
                }
            }
        });
        mHeaderSetImageButton = (ImageButton) findViewById(R.id.header_set);
        mHeaderSetImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Setting_Main.class);
                startActivity(intent);
            }
        });
    }

    private void initViewPager() {
        mMainViewPager = (NoSlidingViewPager) findViewById(R.id.main_tab_pager);
        mFragmentList = new ArrayList<>();

        mHomeFragment = new HomeFragment();
        mChannelFragment = new ChannelFragment();
        mFollowFragment = new FollowFragment();
        mDiscoverFragment = new DiscoverFragment();
        mUserFragment = new UserFragment();

        // The order added sets each page index and must match the FOOTER_TAB_* values.
        mFragmentList.add(mHomeFragment);
        mFragmentList.add(mChannelFragment);
        mFragmentList.add(mFollowFragment);
        mFragmentList.add(mDiscoverFragment);
        mFragmentList.add(mUserFragment);

        mMainPagerAdapter = new JGFragmentPagerAdapter(fragmentManager, mFragmentList);
        mMainViewPager.setAdapter(mMainPagerAdapter);
    }

    private void initFooter() {
        mFooterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the Integer index set in initFooter, so the click passes that tab's
                // constant.
                int tag = (int) view.getTag();
                footTabChange(tag);
            }
        };
        // view from layout
        mFooterHomeImageView = (ImageView) findViewById(R.id.footer_home);
        mFooterChannelImageView = (ImageView) findViewById(R.id.footer_channel);
        mFooterFollowImageView = (ImageView) findViewById(R.id.footer_follow);
        mFooterDiscoveryImageView = (ImageView) findViewById(R.id.footer_discovery);
        mFooterUserImageView = (ImageView) findViewById(R.id.footer_user);

        mFooterImageViews = new ImageView[] { mFooterHomeImageView, mFooterChannelImageView,
                mFooterFollowImageView, mFooterDiscoveryImageView, mFooterUserImageView};
        int len = mFooterImageViews.length;
        // config footTabs
        for (int i = 0; i < len; i++) {
            // Tag i equals the tab constant because the array order matches the constants.
            mFooterImageViews[i].setTag(Integer.valueOf(i));
            mFooterImageViews[i].setOnClickListener(mFooterClickListener);
        }
    }

    private void footTabChange(int tag) {
        // Wraps the index into the range of the five views, for example 7 % 5 = 2 gives the follow
        // tab.
        tag = tag % mFooterImageViews.length;
        mFooterTab = tag;
        boolean select = false;
        // Tapping the tab already shown sets select, which skips the pager, header and reload
        // steps.
        if (mFooterTab != mFooterPreSelected) {
            footTabImageChange();
            mFooterPreSelected = mFooterTab;
        } else {
            select = true;
        }
        if (!select) {
            // Holds for any non-negative tag, since the modulo above leaves it in 0..4.
            if (mFooterTab < 5)
            {
                mMainViewPager.setCurrentItem(mFooterTab);
                // The channel tab's title is the current game type's name instead of a fixed
                // string.
                if (mFooterTab == 1) {//频道
                    changeChannelTitle();
                } else {
                    mHeaderTitleTextView.setText(headTitles[mFooterTab]);
                }
            }
            // Sets header visibility for each tab: search shows on home and channel, record only
            // on home, drop-down and refresh only on channel, and the settings button on none.
            switch (tag) {
                case FOOTER_TAB_HOME:
                    skinHeader.setVisibility(View.GONE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.VISIBLE);
                    mHeaderRecordImageButton.setVisibility(View.VISIBLE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    break;
                case FOOTER_TAB_CHANNEL:
                    skinHeader.setVisibility(View.VISIBLE);
                    mHeaderDropDownImageButton.setVisibility(View.VISIBLE);
                    mHeaderSearchImageButton.setVisibility(View.VISIBLE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.VISIBLE);
                    break;
                case FOOTER_TAB_FOLLOW:
                    skinHeader.setVisibility(View.GONE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.GONE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    break;
                case FOOTER_TAB_DISCOVERY:
                    skinHeader.setVisibility(View.VISIBLE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.GONE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    break;
                case FOOTER_TAB_USER:
                    skinHeader.setVisibility(View.VISIBLE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    break;
            }
            // The reload runs 300 ms later through the handler, so onDestroy's
            // removeCallbacksAndMessages cancels it if the activity is destroyed first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadContent();
                }
            }, 300);
        }
    }

    /**
     * Refreshes by current tab. Channel refreshes only when isNeedLoadChannel is set, follow
     * resets once after a logout, user refreshes on every applied visit, and home and discovery do
     * nothing.
     */
    public void reloadContent() {

        if (mFooterTab == FOOTER_TAB_CHANNEL) {
            if (isNeedLoadChannel) {
                mChannelFragment.refresh();
                isNeedLoadChannel = false;
            }
        }
        if (mFooterTab == FOOTER_TAB_FOLLOW && isNeedResetFollow) {
            mFollowFragment.reset();
            isNeedResetFollow = false;
        }
        if (mFooterTab == FOOTER_TAB_USER) {
            mUserFragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3 seconds exit; the first press only shows the exit toast.
        if (isExit) {
            finish();
        } else {
            appContext.toast(R.string.exit_app, Toast.LENGTH_SHORT);
            isExit = true;
            // This message clears isExit after 3000 ms, which closes the window.
            mHandler.sendEmptyMessageDelayed(MSG_IGNORE_UPDATE, 3000);
        }
    }

    /**
     * With no current game type, the first entry of the channel list becomes current and is
     * refreshed; if the list is null or empty, type stays null and the title is left unchanged.
     */
    private void changeChannelTitle() {
        GameType type = mChannelFragment.getCurGameType();
        if (type == null) {
            List<GameType> channelGameTypes = appContext.getChannelGameTypes();
            if (channelGameTypes != null && channelGameTypes.size() > 0) {
                type = appContext.getChannelGameTypes().get(0);
                mChannelFragment.setCurGameType(type);
                mChannelFragment.refresh();
            }
        } else {
            mChannelFragment.setCurGameType(type);
        }
        if (type != null) {
            mHeaderTitleTextView.setText(type.getName());
        }
    }

    /**
     * Holds the activity through a WeakReference, and every message is ignored once that reference
     * is cleared.
     */
    private class JgHandler extends Handler {
        private WeakReference<MainActivity> mOuter;

        public JgHandler(MainActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case MSG_CHECK_UPDATE:
                        // Sets up the update agent with no delta updates and no automatic popup,
                        // so the dialog is shown only by the listener below.
                        UmengUpdateAgent.setDefault();
                        UmengUpdateAgent.setDeltaUpdate(false);
                        UmengUpdateAgent.setUpdateAutoPopup(false);
                        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener(){

                            @Override
                            public void onClick(int i) {
                                // Button code 5 does nothing; any other code posts
                                // MSG_FORCE_UPDATE if appContext.forceUpdate() returns true.
                                switch (i) {
                                    case 5:
                                        break;
                                    default:
                                        if (outer.appContext.forceUpdate()){
                                            outer.mHandler.sendEmptyMessage(MSG_FORCE_UPDATE);
                                        }
                                        break;
                                }
                            }
                        });
                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                            @Override
                            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                                switch (updateStatus) {
                                    case 0: // has update
                                        // The update dialog appears only for status 0; all other
                                        // statuses are ignored.
                                        UmengUpdateAgent.showUpdateDialog(outer.appContext, updateInfo);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        UmengUpdateAgent.forceUpdate(outer.appContext);
                        break;
                    case MSG_IGNORE_UPDATE:
                        // Closes the back-press window, so the next press shows the toast again.
                        outer.isExit = false;
                        break;
                    case MSG_FORCE_UPDATE:
                        // 强制升级
                        // show dialog
                        new AlertDialog.Builder(outer).setMessage(R.string.force_update).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                System.exit(0);
                            }
                        }).create().show();
                        break;
                }
            }
        }
    }
}
