/*
 * Hosts forum screens in one container: it picks the first fragment from the intent's "type"
 * extra, then swaps fragments in answer to OnBlogSelectedListener callbacks. Topic and reply
 * selections pass their bean as a serializable argument and push the new fragment on the back
 * stack. The static isNeedToRefresh flag lets other screens ask for the current fragment to be
 * refreshed one second after this activity resumes; the flag is cleared as soon as the refresh is
 * scheduled.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.app.fragment.BaseFragment;
import com.norvatix.app.fragment.BlogMessFragment;
import com.norvatix.app.fragment.BlogReplyFragment;
import com.norvatix.app.fragment.BlogSubSectionFragment;
import com.norvatix.app.fragment.BlogTopicFragment;
import com.norvatix.app.listener.OnBlogSelectedListener;
import com.norvatix.app.fragment.SwitchFragment;

/**
 * 帖子、消息、通知界面实现
 */
public class GeneralFragmentActivity extends BaseFragmentActivity implements
		OnBlogSelectedListener {
	/**
	 * Intent extra key; when the extra is missing the type defaults to BLOG.
	 */
	public static final String TYPE = "type";
	public static final int BLOG = 257;
	public static final int BLOGMESSEAGE = 310;

	private BaseFragment currentFragment;
	private Handler mHandler = new Handler();

	public static boolean isNeedToRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the emoji data before any fragment is created.
		FaceConversionUtil.getInstace().getFileText(getApplicationContext());// 缓存文件

		initView();

		int type = getIntent().getIntExtra(TYPE, BLOG);

		// On recreation the framework has already restored the fragments, so the reference is only
		// read back from the container instead of adding a second fragment.
		if (savedInstanceState != null) {
			currentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.blog_containner);
			return;
		}

		// The types are tested one after another; a value other than 262, BLOGMESSEAGE or BLOG
		// adds no fragment and leaves currentFragment null.
		if (type == 262) {
			// the game switch, as PageMainFragmentActivity's switch button opens it
			currentFragment = new SwitchFragment();
			Bundle args = new Bundle();
			args.putInt("type", SwitchFragment.GAME);
			currentFragment.setArguments(args);
			fragmentManager.beginTransaction().add(R.id.blog_containner, currentFragment).commit();
		}

		if (type == BLOGMESSEAGE) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			currentFragment = new BlogMessFragment();
			transaction.add(R.id.blog_containner, currentFragment);

			transaction.commit();

		}
		if (type == BLOG) {
			// a forum sub-section ("sbean"), as BlogHomeFragment opens it
			currentFragment = new BlogSubSectionFragment();
			// All of the intent's extras, including the type key, become the fragment's arguments.
			currentFragment.setArguments(getIntent().getExtras());
			fragmentManager.beginTransaction().add(R.id.blog_containner, currentFragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending refresh so it cannot run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("GeneralFragment", "onResume");

		if (isNeedToRefresh) {
			// Runs after 1000 ms on whatever currentFragment holds at that moment.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					currentFragment.refresh();
				}
			},1000L);

			// Cleared at once, so one request leads to one refresh even if the activity resumes
			// again within the delay.
			isNeedToRefresh = false;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.blog_container);
	}

	/**
	 * 界面切换方法
	 * 
	 * @param fragment
	 * @param needToBackStack
	 *            是否入栈，返回上一层
	 */
	public void changeToFragment(BaseFragment fragment, boolean needToBackStack) {
		currentFragment = fragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.blog_containner, currentFragment);
		if (needToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onTopicSelected(BlogTopicBean blogTopicBean) {
		BaseFragment fragment = new BlogTopicFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tbean", blogTopicBean);
		fragment.setArguments(bundle);

		changeToFragment(fragment, true);
	}

	@Override
	public void onMessSelected() {
		// The message list is opened with no arguments.
		changeToFragment(new BlogMessFragment(), true);
	}

	@Override
	public void onReplySelected(BlogReplyBean blogReplyBean) {
		BaseFragment fragment = new BlogReplyFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("rbean", blogReplyBean);
		fragment.setArguments(bundle);

		changeToFragment(fragment, true);
	}

}
