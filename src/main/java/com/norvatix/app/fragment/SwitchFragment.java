/*
 * Lets the user choose content categories in one of two modes picked by the "type" argument: in
 * BLOG mode it is a multi-select list whose chosen ids are posted to the server, and in GAME mode
 * it is a single-select list saved locally before the screen closes. Network work runs on the
 * inherited executor `service`, and its results come back as messages to `mHandler`. The handler
 * then touches `mList` and the adapter on the thread that created the fragment. The BLOG list is
 * built from the logged-in blog user's ctype, a pipe-separated id string such as "2|4".
 */
package com.norvatix.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.SwitchAdapter;
import com.norvatix.app.bean.SwitchBean;
import com.norvatix.app.core.AppClientV2;

import java.util.ArrayList;
import java.util.List;

public class SwitchFragment extends BaseFragment {

    public static final int BLOG = 8738;
    public static final int GAME = 8739;
    private ListView mListView;
    /**
     * Backing list shared by reference with `mAdapter`, so every change is made in place and
     * followed by `notifyDataSetChanged()` rather than by replacing the list.
     */
    private List<SwitchBean> mList = new ArrayList<SwitchBean>();
    private SwitchAdapter mAdapter;
    private TextView mSwitchTitle;
    private Button mOkButton;

    /**
     * Overwritten from the fragment arguments in onCreateView, so this default only holds before
     * the view is first built.
     */
    private int type = GAME;

    /**
     * Handler built with the no-argument constructor, so it binds to the looper of the creating
     * thread; worker tasks post here so that list, adapter and toast work happens on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGESUCCESS:
                    appContext.toast("设置成功", Toast.LENGTH_SHORT);
                    mActivity.onBackPressed();
                    break;
                case CHANGEFAILED:
                    appContext.toast("设置失败", Toast.LENGTH_SHORT);
                    break;
                // Sent by loadCtype after its login retries. Login is checked again here because
                // every retry may have failed, and in that case the all-selected defaults stay.
                case LOADCTYPE:
                    if (appContext.isLogin() && appContext.isBlogLogin()) {
                        String[] resultStrings = appContext.getmBlogUser()
                                .getCtype().split("\\|");
                        List<Integer> resultList = new ArrayList<Integer>();
                        if (resultStrings != null) {
                            for (String string : resultStrings) {
                                try {
                                    // Tokens that are not numbers are skipped and the rest still
                                    // count; for example "2|x|6" gives [2, 6].
                                    resultList.add(Integer.parseInt(string));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Cleared before refilling so the defaults added in initView are replaced,
                        // not duplicated.
                        mList.clear();
                        mList.add(new SwitchBean(2, "刀塔", resultList
                                .contains(2)));
                        mList.add(new SwitchBean(3, "LOL", resultList
                                .contains(3)));
                        mList.add(new SwitchBean(4, "炉石",
                                resultList.contains(4)));
                        mList.add(new SwitchBean(6, "风暴英雄", resultList
                                .contains(6)));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    protected static final int CHANGESUCCESS = 0x119;
    protected static final int CHANGEFAILED = 0x120;
    protected static final int LOADCTYPE = 0x118;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreation so that initView runs once and `mList`
        // is not filled a second time.
        if (rootView == null) {
            rootView = mLayoutInflater.inflate(
                    R.layout.page_switch_fg, null);
            // Requires arguments to be set; a missing "type" key reads as 0, which matches neither
            // case in initView, so no adapter or click handling is installed.
            type = getArguments().getInt("type");

            initView();
            // Must come after initView, because changeColor uses `title` and `rightTv`, which are
            // only assigned in initHeadView.
            changeSkin();
            changeColor();
        }
        return rootView;
    }

    @Override
    protected void changeSkin() {
        View view = rootView
                .findViewById(R.id.blog_header_skin_bg);
        ImageUtils.setCustomBackground(view, "bg_header",
                appContext);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.blog_back);
        ImageUtils.setCustomImageView(imageView, "icon_menu_back",appContext);
    }

    @Override
    protected void changeColor() {
        ImageUtils.setSkinColor(rightTv, "color_head_title");
        ImageUtils.setSkinColor(title, "color_head_title");
    }

    @Override
    protected void initView() {
        initHeadView();
        mListView = (ListView) rootView.findViewById(R.id.switch_listview);
        mSwitchTitle = (TextView) rootView.findViewById(R.id.switch_title);
        mOkButton = (Button) rootView.findViewById(R.id.switch_ok);

        switch (type) {
            case BLOG:
                // Already logged in to the blog: each item is preselected when its id appears in
                // the stored ctype, so "2|4" checks items 2 and 4 and leaves 3 and 6 unchecked.
                if (appContext.isLogin() && appContext.isBlogLogin()) {
                    String[] resultStrings = appContext.getmBlogUser()
                            .getCtype().split("\\|");
                    List<Integer> resultList = new ArrayList<Integer>();
                    if (resultStrings != null) {
                        for (String string : resultStrings) {
                            try {
                                resultList.add(Integer.parseInt(string));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mList.add(new SwitchBean(2, "刀塔", resultList.contains(2)));
                    mList.add(new SwitchBean(3, "LOL", resultList.contains(3)));
                    mList.add(new SwitchBean(4, "炉石", resultList.contains(4)));
                    mList.add(new SwitchBean(6, "风暴英雄", resultList.contains(6)));
                } else {
                    // Without blog data every category starts selected; when only the main login
                    // is present, loadCtype may later replace these with the stored choice.
                    mList.add(new SwitchBean(2, "刀塔", true));
                    mList.add(new SwitchBean(3, "LOL", true));
                    mList.add(new SwitchBean(4, "炉石", true));
                    mList.add(new SwitchBean(6, "风暴英雄", true));
                    if (appContext.isLogin() && !appContext.isBlogLogin()) {
                        loadCtype();
                    }
                }
                mOkButton.setVisibility(View.VISIBLE);
                mOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postCtype();
                    }
                });
                mAdapter = new SwitchAdapter(appContext, mLayoutInflater,
                        mHandler, mList);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Multi-select: a click only flips that row, and nothing is saved until
                        // the OK button runs postCtype.
                        mList.get(position).setSelected(
                                !mList.get(position).isSelected());
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case GAME:
                // Exactly one row is preselected: the one whose id equals the current game type.
                // If the stored type matches no id, none is.
                mList.add(new SwitchBean(1, "DOTA", appContext.getDotaType() == 1));
                mList.add(new SwitchBean(2, "DOTA2", appContext.getDotaType() == 2));
                mList.add(new SwitchBean(3, "LOL", appContext.getDotaType() == 3));
                mList.add(new SwitchBean(4, "炉石", appContext.getDotaType() == 4));
                mList.add(new SwitchBean(6, "风暴英雄", appContext.getDotaType() == 6));
                mAdapter = new SwitchAdapter(appContext, mLayoutInflater,
                        mHandler, mList);
                mOkButton.setVisibility(View.GONE);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Single-select: the clicked row becomes the only selected one, and its id
                        // is written both to the app context and to "gameType" in setting.cfg so
                        // that it persists.
                        for (int i = 0; i < mList.size(); i++) {
                            if (position == i) {
                                mList.get(i).setSelected(true);
                                appContext.setDotaType(mList.get(i).getId());
                                SharedPreferences preferences = mActivity.getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("gameType", mList.get(i).getId());
                                editor.commit();
                                // Flag set so that other screens can tell the game type changed
                                // while this screen was open.
                                appContext.setGameTypeChanged(true);
                            } else {
                                mList.get(i).setSelected(false);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // Closes the screen right after any pick, even when the picked type was
                        // already the current one.
                        mActivity.onBackPressed();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh() {
    }

    private void initHeadView() {
        backButton = (ImageButton) rootView.findViewById(R.id.blog_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();

            }
        });
        title = (TextView) rootView.findViewById(R.id.blog_title);
        title.setText("游戏类型");
        rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
    }

    private void loadCtype() {
        service.execute(new Thread() {
            @Override
            public void run() {
                try {
                    if (appContext.isLogin() && !appContext.isBlogLogin()) {
                        // retry the blog login up to five times
                        int counter = 0;
                        // Stops at the first success or after five attempts, whichever comes
                        // first; each failed attempt only prints its exception.
                        while (!appContext.isBlogLogin() && counter < 5) {
                            try {
                                AppClientV2.loginBlog(appContext);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            counter++;
                        }
                        // Sent whether or not login succeeded; the handler decides whether the
                        // list can be rebuilt.
                        mHandler.sendEmptyMessage(LOADCTYPE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postCtype() {
        // Builds a string with a leading pipe, for example "|2|4", which the next step trims to
        // "2|4". The selection is read here, on the thread that owns mList.
        String selected = "";
        for (SwitchBean sb1 : mList) {
            if (sb1.isSelected())
                selected += ("|" + sb1.getId());
        }
        final String selectedCtype = selected;
        service.execute(new Thread() {
            @Override
            public void run() {
                try {
                    // When either login is missing, nothing is sent and no message is posted, so
                    // the user sees no toast.
                    if (appContext.isLogin() && appContext.isBlogLogin()) {
                        String ctype = selectedCtype;
                        // Drops the leading pipe. With nothing selected the string is empty,
                        // substring(1, 0) throws, and the catch below reports CHANGEFAILED.
                        ctype = ctype.substring(1, ctype.length());
                        // The local user's ctype is updated before the server call, so it keeps
                        // the new value even when the server call returns false.
                        appContext.getmBlogUser().setCtype(ctype);
                        boolean isSucceed = AppClientV2.blogChangeSection(
                                appContext, ctype);
                        if (isSucceed) {
                            mHandler.sendEmptyMessage(CHANGESUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(CHANGEFAILED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(CHANGEFAILED);
                }
            }
        });
    }

}
