/*
 * Runs the app's main screen: a pager of four fragments (home, channel, discover, user) driven by
 * four footer image views, under a shared header whose title and buttons change with the tab.
 * Footer clicks, onResume and the channel event all go through footTabChange, which swaps icons,
 * pager page and header, then posts reloadContent 300 ms later to refresh the chosen fragment.
 * EventBus events, received between registration in onCreate and unregistration in onDestroy, push
 * game types into the home or channel fragment. Back must be pressed twice within 3 seconds to
 * finish. An update check starts 5 seconds after creation, and a declined forced update ends the
 * process.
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

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.JGFragmentPagerAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.app.fragment.ChannelFragment;
import com.norvatix.app.fragment.DiscoverFragment;
import com.norvatix.app.fragment.HomeFragment;
import com.norvatix.app.fragment.UserFragment;
import com.norvatix.event.EditGameTypeEvent;
import com.norvatix.event.EnterChannelEvent;
import com.norvatix.event.GameTypeChangeEvent;
import com.norvatix.widget.NoSlidingViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主界面
 */
public class PageMainFragmentActivity extends BaseFragmentActivity {
    public static final String GAMETYPE = "gameType";
    private HomeFragment mHomeFragment;
    private ChannelFragment mChannelFragment;
    private DiscoverFragment mDiscoverFragment;
    private UserFragment mUserFragment;

    /**
     * Fragments are added in a fixed order, so pager position, footer tag and mFooterTab share the
     * same index: 0 home, 1 channel, 2 discover, 3 user.
     */
    private ArrayList<Fragment> mFragmentList;
    private JGFragmentPagerAdapter mMainPagerAdapter;

    private VideoDBManager dbManager;

    private ImageButton mHeaderSwitchImageButton;
    private ImageButton mHeaderSearchImageButton;
    private ImageButton mHeaderRecordImageButton;
    private ImageButton mHeaderDropDownImageButton;
    private ImageButton mHeaderRefreshImageButton;
    private ImageButton mHeaderSetImageButton;
    private TextView mHeaderTitleTextView;
    private ImageView mFooterHomeImageView, mFooterChannelImageView, mFooterHotImageView, mFooterUserImageView;
    private ImageView[] mFooterImageViews;
    private NoSlidingViewPager mMainViewPager;

    private View.OnClickListener mFooterClickListener;

    /**
     * One-shot requests consumed by reloadContent: when the matching tab is reloaded the fragment
     * is refreshed and the flag goes back to false.
     */
    private boolean isNeedLoadChannel = false;
    private boolean isNeedLoadHome = false;
    /**
     * Index of the tab whose header and icons were last applied; -1 means none, so the next
     * footTabChange redraws even the tab already in mFooterTab. Example: at start it is -1,
     * onResume calls footTabChange(0), 0 differs from -1 and the home UI is applied.
     */
    private int mFooterPreSelected = -1;
    private int mFooterTab = 0;
    private int[] headTitles;
    private View skinHeader;

    /**
     * Set by the first back press and cleared by the delExit message 3 seconds later.
     */
    private boolean isExit; // 应用退出标志

    /**
     * Message codes handled by mHandler.
     */
    private static final int delExit = 0x98;
    private static final int forceUpdate = 0x99;

    private FeedbackAgent agent;
    private boolean initCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Used only by the EnterChannelEvent handler to look up a game type.
        dbManager = appContext.getDbManager();
        // The onEvent methods below receive events only while registered; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
        initView();

        if (!initCheck) {
            // 检查更新功能延迟5秒钟
            checkUpdateHandler.sendEmptyMessageDelayed(1, 5000);
            initCheck = true;
        }
        // Emoji text data is loaded off the main thread so onCreate does not wait for it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplicationContext());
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
        // Reapplies the current tab, but once mFooterPreSelected equals mFooterTab the call
        // changes nothing, so only the first resume or one after EnterChannelEvent redraws.
        footTabChange(mFooterTab);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the home (0) and channel (1) tabs react; home gets the gtype as a string, while the
     * channel tab drops its top and sub link selection (-1), updates its header title and
     * refreshes.
     */
    public void onEvent(GameTypeChangeEvent event) {
        switch (mFooterTab) {
            case 0:
                mHomeFragment.setCurGameType("" + event.getGtype());
                break;
            case 1:
                mChannelFragment.setCurGameType(event.getType());
                mChannelFragment.setLinkTopChannel(-1);
                mChannelFragment.setLinkSubChannel(-1);
                changeChannelTitle();
                mChannelFragment.refresh();//自动切分类时需要刷新
                break;
            default:
                break;
        }
    }

    /**
     * Runs whatever tab is shown: the home fragment is refreshed and then told the edited game
     * type's gtype.
     */
    public void onEvent(EditGameTypeEvent event) {
        GameType gt = event.getCurGameType();
        mHomeFragment.refresh();
        mHomeFragment.setCurGameType(gt.getGtype());
    }

    public void onEvent(EnterChannelEvent event) {
        if (null != mChannelFragment) {
            try {
                // The event's gtype is turned into a string to query the stored game type; on
                // SQLException nothing is changed and the stack trace is printed.
                GameType gameType = dbManager.queryGameTypeByGtype(event.getGtype() + "");
                mChannelFragment.setCurGameType(gameType);
                mChannelFragment.setLinkTopChannel(event.getLinkTopChannel());
                mChannelFragment.setLinkSubChannel(event.getLinkSubChannel());

                // The flag must be set before footTabChange(1) so the delayed reloadContent
                // refreshes the channel, also when tab 1 is already selected.
                isNeedLoadChannel = true;
                // Resetting to -1 makes footTabChange treat tab 1 as new, so header, title and
                // delayed reload run even when the channel tab is already showing.
                mFooterPreSelected = -1;
                footTabChange(1);
            } catch (VideoDBManager.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 底部菜单图片改变
    private void footTabImageChange() {
        //  初始化状态
        ImageUtils.setCustomImageView(mFooterHomeImageView, "icon_footer_home_unselected", appContext);
        ImageUtils.setCustomImageView(mFooterChannelImageView, "icon_footer_channel_unselected", appContext);
        ImageUtils.setCustomImageView(mFooterHotImageView, "icon_footer_discover_unselected", appContext);
        ImageUtils.setCustomImageView(mFooterUserImageView, "icon_footer_user_unselected", appContext);

        // All four icons were reset to unselected above, so exactly one becomes selected for tabs
        // 0 to 3 and none for any other value.
        switch (mFooterTab) {
            case 0:
                ImageUtils.setCustomImageView(mFooterHomeImageView, "icon_footer_home_selected", appContext);
                break;
            case 1:
                ImageUtils.setCustomImageView(mFooterChannelImageView, "icon_footer_channel_selected", appContext);
                break;
            case 2:
                ImageUtils.setCustomImageView(mFooterHotImageView, "icon_footer_discover_selected", appContext);
                break;
            case 3:
                ImageUtils.setCustomImageView(mFooterUserImageView, "icon_footer_user_selected", appContext);
                break;
            default:
                break;
        }
    }

    @Override
    protected void changeSkin() {}

	@Override
	protected void initView() {
        // Order matters: footTabChange, run from onResume, needs the header views, the pager and
        // mFooterImageViews, whose length it uses as the modulus.
        setContentView(R.layout.page_main);

        initHeader();
        initViewPager();
        initFooter();
	}

    private void initHeader() {
        skinHeader = findViewById(R.id.skin_header);
        // Starts hidden to match the home tab, where footTabChange also hides it.
        skinHeader.setVisibility(View.GONE);
        // Indexed by tab; entry 1 is not shown because the channel tab titles itself with the
        // current game type's name.
        headTitles = new int[] { R.string.header_home, R.string.header_channel,
                R.string.header_discover, R.string.header_user };
        mHeaderTitleTextView = (TextView) findViewById(R.id.header_title);
        mHeaderTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title opens the game type picker only on the channel tab, with the
                // same intent the dropdown button builds.
                if (mFooterTab == 1) {
                    Intent staticIntent = new Intent(PageMainFragmentActivity.this, StaticGameTypeActivity.class);
                    // The channel game type list is sent as a Serializable extra, plus the channel
                    // fragment's current game type when the fragment exists.
                    staticIntent.putExtra("gameTypes", (Serializable) appContext.getChannelGameTypes());
                    if (mChannelFragment != null) {
                        staticIntent.putExtra("curGameType", mChannelFragment.getCurGameType());
                    }
                    startActivity(staticIntent);
                    // Picker slides in from the top and this screen slides out to the top.
                    overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                }
            }
        });

        mHeaderDropDownImageButton = (ImageButton)findViewById(R.id.header_dropdown);
        mHeaderDropDownImageButton.setOnClickListener(new View.OnClickListener() {
			// 分类下拉按钮
			@Override
			public void onClick(View view) {
                Intent staticIntent = new Intent(PageMainFragmentActivity.this, StaticGameTypeActivity.class);
                staticIntent.putExtra("gameTypes", (Serializable) appContext.getChannelGameTypes());
                if (mChannelFragment != null) {
                    staticIntent.putExtra("curGameType", mChannelFragment.getCurGameType());
                }
                startActivity(staticIntent);
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			}
		});

        mHeaderSwitchImageButton = (ImageButton)findViewById(R.id.header_switch);
        mHeaderSwitchImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent channel = new Intent(PageMainFragmentActivity.this, GeneralFragmentActivity.class);
                channel.putExtra("type", 262);
                startActivity(channel);
			}
		});

        mHeaderSearchImageButton = (ImageButton)findViewById(R.id.header_search);
        mHeaderSearchImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

        mHeaderRecordImageButton = (ImageButton)findViewById(R.id.header_record);
        mHeaderRecordImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(PageMainFragmentActivity.this, RecordActivity.class);
                // Opens the record screen in its subscribe mode.
                intent.putExtra("type", RecordActivity.TYPE_SUBSCRIBE);
                startActivity(intent);
			}
		});

        mHeaderRefreshImageButton = (ImageButton)findViewById(R.id.header_refresh);
        mHeaderRefreshImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Acts only when the last applied tab was the channel tab, the only tab where this
                // button is made visible.
                switch (mFooterPreSelected) {
                    case 1:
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
                Intent intent = new Intent(PageMainFragmentActivity.this, Setting_Main.class);
                startActivity(intent);
			}
		});
    }
	
	private void initViewPager() {
		// 主界面viewPager
		mMainViewPager = (NoSlidingViewPager) findViewById(R.id.main_tab_pager);
		mFragmentList = new ArrayList<Fragment>();
		mHomeFragment = new HomeFragment();
		mChannelFragment = new ChannelFragment();
		mDiscoverFragment = new DiscoverFragment();
		mUserFragment = new UserFragment();
		mFragmentList.add(mHomeFragment);
		mFragmentList.add(mChannelFragment);
		mFragmentList.add(mDiscoverFragment);
		mFragmentList.add(mUserFragment);
		// fragmentManager comes from the base activity.
		mMainPagerAdapter = new JGFragmentPagerAdapter(fragmentManager, mFragmentList);
		mMainViewPager.setAdapter(mMainPagerAdapter);
	}

    // 初始化底部导航按钮
    private void initFooter() {
        mFooterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the Integer index set in the loop below; unboxing it gives the tab
                // number.
                int tag = (Integer) view.getTag();
                footTabChange(tag);
            }
        };
        mFooterHomeImageView = (ImageView)  findViewById(R.id.footer_home);
        mFooterChannelImageView = (ImageView)  findViewById(R.id.footer_channel);
        mFooterHotImageView = (ImageView)  findViewById(R.id.footer_hot);
        mFooterUserImageView = (ImageView)  findViewById(R.id.footer_user);
        mFooterImageViews = new ImageView[]{mFooterHomeImageView, mFooterChannelImageView, mFooterHotImageView, mFooterUserImageView};
        int length = mFooterImageViews.length;
        for (int i = 0; i < length; i++) {
            // The tag equals the view's position in mFooterImageViews, which matches the pager
            // position.
            mFooterImageViews[i].setTag(i);
            mFooterImageViews[i].setOnClickListener(mFooterClickListener);
        }

    }

    // 底部导航事件（传输选中的tab）
    private void footTabChange(int tag) {
        // 选中tab
        mFooterTab = tag % mFooterImageViews.length;
        // The modulo above wraps a non-negative tag into 0..3, e.g. tag 5 becomes tab 1; isSame
        // stays true when that tab's UI is already applied.
        boolean isSame = true;
        if (mFooterTab != mFooterPreSelected) {
            footTabImageChange();
            mFooterPreSelected = mFooterTab;
            isSame = false;
        }
        // 选中非重复选中相同tab时，才执行ui变化以及fragment切换
        if (!isSame) {
            // 切换fragments，改变头部
            if (mFooterTab < 4) {
                // Switches the pager page; NoSlidingViewPager pages are changed here rather than
                // by swiping.
                mMainViewPager.setCurrentItem(mFooterTab);
                // The channel title comes from its game type, which changeChannelTitle may also
                // pick and refresh.
                if (mFooterTab == 1) {
                    changeChannelTitle();
                } else {
                    mHeaderTitleTextView.setText(headTitles[mFooterTab]);
                }
            }
            // 根据选中tab改变UI
            switch (mFooterTab) {
                // Each case sets the full header state for its tab, so the result does not depend
                // on which tab was shown before.
                case 0:
                    // 首页
                    skinHeader.setVisibility(View.GONE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.VISIBLE);
                    mHeaderRecordImageButton.setVisibility(View.VISIBLE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    break;
                case 1:
                    // 频道
                    skinHeader.setVisibility(View.VISIBLE);
                    mHeaderDropDownImageButton.setVisibility(View.VISIBLE);
                    mHeaderSearchImageButton.setVisibility(View.VISIBLE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 发现
                    skinHeader.setVisibility(View.VISIBLE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.VISIBLE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    break;
                case 3:
                    // 用户
                    skinHeader.setVisibility(View.VISIBLE);
                    mHeaderDropDownImageButton.setVisibility(View.GONE);
                    mHeaderSearchImageButton.setVisibility(View.GONE);
                    mHeaderRefreshImageButton.setVisibility(View.GONE);
                    mHeaderRecordImageButton.setVisibility(View.GONE);
                    mHeaderSetImageButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // 切换后延迟刷新选中tab的内容
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms after the switch on mHandler's main thread and reads mFooterTab
                    // then, so if another tab is picked within that window the newer tab is the
                    // one reloaded.
                    reloadContent();
                }
            }, 300);
        }
    }

    // 刷新切换选中的tab的内容
    public void reloadContent() {
        // Home and channel refresh only when their flag asks for it; the user tab refreshes on
        // every switch to it, and discover never reloads here.
        if (mFooterTab == 0) {
            // 首页
            if (isNeedLoadHome) {
                mHomeFragment.refresh();
                isNeedLoadHome = false;
            }
        }
        if (mFooterTab == 1) {
            // 频道
            if (isNeedLoadChannel) {
                mChannelFragment.refresh();
                isNeedLoadChannel = false;
            }
        }
        if (mFooterTab == 3) {
            // 用户
            mUserFragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast and sets isExit; a second press at 1 s finishes,
        // while one at 4 s comes after delExit cleared the flag and only shows the toast again.
        if (isExit) {
            finish();
        } else {
            appContext.toast(R.string.exit_app, Toast.LENGTH_SHORT);
            isExit = true;
            mHandler.sendEmptyMessageDelayed(delExit, 3000);
        }
    }

	/** 主线程中的handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field on the main thread, so these messages run on the main looper and
			// may touch views.
			switch (msg.what) {
			case delExit:
				isExit = false;// 取消退出
				break;
            case 0x99:
                // The dialog's only button calls System.exit(0), ending the whole process instead
                // of finishing this activity.
                new AlertDialog.Builder(PageMainFragmentActivity.this).setMessage(R.string.force_update)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).create().show();
				break;
            default:
                break;
			}
		};
	};

    @Override
    protected void changeColor() {

    }

    // handler 实现检查是否有版本更新
    private Handler checkUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Resets the update agent to defaults, turns off delta updates and auto popup, so
                // the result listener below decides when to show the dialog.
                UmengUpdateAgent.setDefault();
                UmengUpdateAgent.setDeltaUpdate(false);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                    @Override
                    public void onClick(int status) {
                        // Button status 5 is ignored; any other status sends forceUpdate to
                        // mHandler when appContext.forceUpdate() is true, leading to the exit
                        // dialog.
                        switch (status) {
                            case 5:
                                break;
                            default:
                                // 未选择更新时，强制更新则提示并退出
                                if (appContext.forceUpdate()) {
                                    mHandler.sendEmptyMessage(forceUpdate);
                                }
                                break;
                        }
                    }
                });
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            // Only updateStatus 0 shows the update dialog, with the returned
                            // update info; statuses 1 to 3 and any others do nothing.
                            case 0:
                                UmengUpdateAgent.showUpdateDialog(appContext, updateInfo);
                                break;
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                        }
                    }
                });
                // Starts the update check; its result arrives in the update listener set above.
                UmengUpdateAgent.forceUpdate(appContext);
            }
        };
    };

	// 改变channel的title显示
	private void changeChannelTitle() {
		GameType gameType = mChannelFragment.getCurGameType();
		// With no game type chosen yet, the first channel game type is taken and the fragment
		// refreshed to load it; this needs a non-empty list. Otherwise the current type is set
		// again unchanged.
		if (null == gameType) {
			gameType = appContext.getChannelGameTypes().get(0);
			mChannelFragment.setCurGameType(gameType);
			mChannelFragment.refresh();
		} else {
			mChannelFragment.setCurGameType(gameType);
		}
		mHeaderTitleTextView.setText(gameType.getName());
	}
}
