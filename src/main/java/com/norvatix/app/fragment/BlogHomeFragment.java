/*
 * Shows the forum home as a pull-to-refresh list of sections, with a banner pager as the list's
 * header. load fetches the index on the base class's worker thread and posts the result to
 * mHandler. mHandler refills the shared section and banner lists and tells both adapters. mHandler
 * is also given to the list adapter, and it handles JGSubSection messages by opening a tapped
 * sub-section in GeneralFragmentActivity.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.BlogHomeAdapter;
import com.norvatix.app.bean.BlogHomeBannerBean;
import com.norvatix.app.bean.BlogHomeBean;
import com.norvatix.app.bean.BlogHomeSectionBean;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.ui.GeneralFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum's home page (blogindex): the banners as the list's header, then the lobby's and the
 * other sections' sub-sections. A sub-section opens in GeneralFragmentActivity, a banner's page in
 * a BlogWebViewFragment in place of this page.
 */
public class BlogHomeFragment extends BaseFragment {

	/**
	 * These are the message codes for the load result. They share mHandler's what values with
	 * JGConstant.JGSubSection, so they must stay different from it.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILED = 2;

	private PullToRefreshListView mPTRLV;
	private BlogHomeAdapter mAdapter;
	private ViewPager mBanner;
	/**
	 * Both lists belong to this page and are shared with the adapters. They are changed in place,
	 * never replaced, and only inside mHandler's handleMessage.
	 */
	private final List<BlogHomeSectionBean> mSections = new ArrayList<BlogHomeSectionBean>();
	private final List<BlogHomeBannerBean> mBanners = new ArrayList<BlogHomeBannerBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is built once and kept. When onCreateView runs again, for example after
		// the banner page is popped, the kept view is returned and no new load starts.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.blog_home_fg, null);
			// initView has to run before load, because the handler that receives the result uses
			// mPTRLV, mAdapter and mBanner, which initView sets.
			initView();
			load();
		}
		return rootView;
	}

	@Override
	protected void initView() {
		backButton = (ImageButton) rootView.findViewById(R.id.blog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		title = (TextView) rootView.findViewById(R.id.blog_title);
		title.setText("论坛");
		rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
		rightTv.setVisibility(View.GONE);

		View header = mLayoutInflater.inflate(R.layout.blog_home_banner, null);
		mBanner = (ViewPager) header.findViewById(R.id.blog_home_header);
		mBanner.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mBanners.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// banner is final, so the click listener opens the URL of the banner at this
				// position rather than whatever the list holds later.
				final BlogHomeBannerBean banner = mBanners.get(position);
				ImageView image = (ImageView) mLayoutInflater.inflate(R.layout.blog_home_banner_item, container, false);
				appContext.setImageView(R.drawable.default_carousel, banner.getImg(), image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPage(banner.getUrl());
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		mPTRLV = (PullToRefreshListView) rootView.findViewById(R.id.blog_pull_refresh_list);
		mAdapter = new BlogHomeAdapter(appContext, mLayoutInflater, header, mHandler, mSections);
		mPTRLV.setAdapter(mAdapter);
		mPTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				load();
			}
		});
	}

	@Override
	public void refresh() {
		load();
	}

	private void load() {
		// The request runs on the single worker thread, so repeated refreshes queue and run one
		// after another, and each result comes back through mHandler.
		service.execute(new Runnable() {
			@Override
			public void run() {
				BlogHomeBean home = AppClientV2.getBlogIndex(appContext, appContext.getLoginId(),
						appContext.getLoginToken());
				// A null result counts as a failure; otherwise the bean travels as the message
				// object.
				mHandler.obtainMessage(home == null ? LOAD_FAILED : LOAD_SUCCESS, home).sendToTarget();
			}
		});
	}

	/** The banner's page in a BlogWebViewFragment; back returns to this page. */
	private void openPage(String url) {
		BlogWebViewFragment fragment = new BlogWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		// Using replace together with addToBackStack lets back, including the header's back
		// button, pop the banner page and return here.
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.blog_containner, fragment)
				.addToBackStack(null).commit();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				mPTRLV.onRefreshComplete();
				BlogHomeBean home = (BlogHomeBean) msg.obj;
				// The list is cleared before adding, so an index whose section list is null leaves
				// the page empty instead of keeping the old entries.
				mSections.clear();
				if (home.getBlogHomeSectionBeans() != null) {
					mSections.addAll(home.getBlogHomeSectionBeans());
				}
				mAdapter.notifyDataSetChanged();
				mBanners.clear();
				if (home.getBlogHomeBannerBeans() != null) {
					mBanners.addAll(home.getBlogHomeBannerBeans());
				}
				mBanner.getAdapter().notifyDataSetChanged();
				break;
			case LOAD_FAILED:
				mPTRLV.onRefreshComplete();
				appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
				break;
			// a sub-section of the lobby or of a section was tapped
			case JGConstant.JGSubSection:
				Intent intent = new Intent(mActivity, GeneralFragmentActivity.class);
				intent.putExtra(GeneralFragmentActivity.TYPE, GeneralFragmentActivity.BLOG);
				// The tapped sub-section arrives in the message's data bundle under "subsection"
				// and is passed on as the "sbean" extra.
				intent.putExtra("sbean", msg.getData().getSerializable("subsection"));
				startActivity(intent);
				break;
			}
		}
	};
}
