/*
 * Shows the web page given by the "url" argument inside a WebView, with the URL as the header
 * title and the right header button hidden. Links load in the same WebView, and the back button
 * steps through its history before leaving the screen.
 */
package com.norvatix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvatix.app.R;

public class BlogWebViewFragment extends BaseFragment{
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(rootView==null){
			rootView = mLayoutInflater.inflate(R.layout.blog_webview_layout, null);
			String url = getArguments().getString("url");
			initView();
			mWebView.loadUrl(url);
			title.setText(url);
		}
		return rootView;
	}

	@Override
	protected void initView() {
		initHeadView();
		mWebView = (WebView) rootView.findViewById(R.id.blog_webview);
		// Loading the URL in the view and returning true keeps every link click inside this
		// WebView.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void refresh() {
	}

	private void initHeadView() {
		backButton = (ImageButton) rootView.findViewById(R.id.blog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					mActivity.onBackPressed();
				}
			}
		});
		title = (TextView) rootView.findViewById(R.id.blog_title);
		rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
		rightTv.setVisibility(View.GONE);
	}
}
