package com.norvatix.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatix.app.R;
import com.norvatix.app.common.JsInterface;
import com.norvatix.event.UILoginEvent;
import com.norvatix.event.UIPostEvent;

import de.greenrobot.event.EventBus;

/**
 * A page of the app's web pages in a WebView, with the JavaScript bridge (JsInterface) as "JgApp".
 * name is the page's fragment tag ("root" for the first page of a screen); containerViewId is the
 * view new pages open in, or -1 to open them in a new screen. Login and post results for this
 * page go back to its script.
 */
public class WebViewFragment extends BaseFragment {

	private String url;
	private String name;
	private int containerViewId = -1;
	private WebView webView;
	private JsInterface jsInterface;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContainerViewId(int containerViewId) {
		this.containerViewId = containerViewId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_webview_fragment, null);
			webView = (WebView) rootView.findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			jsInterface = new JsInterface();
			jsInterface.setUrl(url);
			jsInterface.setFragmentName(name);
			jsInterface.setContainerViewId(containerViewId);
			jsInterface.setWebView(webView);
			jsInterface.setFragmentManager(getFragmentManager());
			jsInterface.setAppContext(appContext);
			webView.addJavascriptInterface(jsInterface, "JgApp");
			loadWebView();
		}
		return rootView;
	}

	/**
	 * Loads the page's url (again).
	 */
	public void loadWebView() {
		if (webView != null && url != null) {
			jsInterface.setUrl(url);
			webView.loadUrl(url);
		}
	}

	/**
	 * Tells the page's script that the event happened, with its data (JSON, or null).
	 */
	public void fireEvent(String event, String data) {
		if (webView != null) {
			webView.loadUrl("javascript:Jg.FireEvent('" + event + "'," + data + ");");
		}
	}

	public void onEvent(UILoginEvent event) {
		if (jsInterface != null && name != null && name.equals(event.getFragmentName())) {
			jsInterface.finishLogin(event.getUuid(), event.isSuccess());
		}
	}

	public void onEvent(UIPostEvent event) {
		if (jsInterface != null) {
			jsInterface.finishPost(event.getUuid(), event.isSuccess());
		}
	}
}
