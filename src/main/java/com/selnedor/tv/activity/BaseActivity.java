/*
 * Supplies common setup for the app's activities. onCreate caches the support FragmentManager, the
 * application object cast to AppContext and its DBManager for subclasses. It also runs a one-time
 * Umeng setup guarded by a static flag and registers the activity with ActivityManager; onDestroy
 * hands the activity back to finishActivity. onResume and onPause report page and session timing
 * to MobclickAgent and JPushInterface under the subclass's simple class name. Subclasses fill in
 * the five abstract hooks and choose which of them to call and in what order.
 */
package com.selnedor.tv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.jpush.android.api.JPushInterface;

import com.selnedor.tv.core.ActivityManager;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.db.DBManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

/**
 * 所有Activity的基类，提供一些常见方法的实现。
 * 提供一些抽象类的方法调用实现，子类重写这些方法自定义自己处理方法。
 * @see #handleIntent()
 * @see #initData()
 * @see #initView()
 * @see #requestData()
 * @see #setData()
 */

public abstract class BaseActivity extends FragmentActivity {

    /*----友盟----*/
    protected static boolean isUmengInit = false;
    /**
     * Static, so this agent and isUmengInit are shared by every activity in the process; whichever
     * activity is created first sets both.
     */
    protected static FeedbackAgent agent;

    /*----其他----*/
    // FragmentManager
    protected FragmentManager fragmentManager;
    // DBManager
    protected DBManager dbManager;
    // AppContext
    protected AppContext appContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // The cast requires the application object to be an AppContext; any other application
        // class makes it throw ClassCastException.
        appContext = (AppContext) getApplicationContext();
        dbManager = appContext.getDbManager();

        if (!isUmengInit) {
            // Automatic activity duration tracking is turned off here; page time is reported by
            // hand through onPageStart and onPageEnd in onResume and onPause.
            MobclickAgent.openActivityDurationTrack(false);
            agent = new FeedbackAgent(this);
            agent.sync();
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
            mPushAgent.enable();
            // Set only after the feedback and push setup has run, so later activities skip the
            // whole block.
            isUmengInit = true;
        }

        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each cached reference is restored only when it is null, so values already set in
        // onCreate are kept.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        if (appContext == null) {
            appContext = (AppContext) getApplicationContext();
        }
        if (dbManager == null) {
            dbManager = appContext.getDbManager();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the concrete subclass's simple name, so each activity is reported as
        // its own page.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().finishActivity(this);
    }

    /**
     * 初始化view对象
     */
    protected abstract void initView();

    /**
     * Intent上获取数据
     */
    protected abstract void handleIntent();

    /**
     * 初始化Activity数据
     */
    protected abstract void initData();

    /**
     * 网络请求数据
     */
    protected abstract void requestData();

    /**
     * 设置数据
     */
    protected abstract void setData();
}
