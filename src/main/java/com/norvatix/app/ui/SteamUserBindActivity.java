/*
 * Runs an account-binding login page in a WebView for the logged-in user and watches for a
 * redirect to a fixed close-callback prefix. The page is loaded with the login id as a query
 * value. When a navigation starts with the prefix, its query is split into a result code and a
 * message. The activity then finishes, posts RefreshUserEvent when the code is "1", and shows the
 * message in a toast; every other URL loads normally.
 */
package com.norvatix.app.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.event.RefreshUserEvent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SteamUserBindActivity extends BaseFragmentActivity {

	private ImageButton ibBack;

	private WebView webViewSteam;

	@Override
	protected void onStop() {
		super.onStop();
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_steam_user_bind);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void initView() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webViewSteam = (WebView) findViewById(R.id.webViewSteam);
		// webview设置
		webViewSteam.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for the callback stops the WebView from loading it; returning
				// false lets every other URL load in place.
				if (url.startsWith("https://oauth.gameportal.example/steam/close?")) {
					try {
						String encodingUrl = url;
						encodingUrl = encodingUrl.replace("https://oauth.gameportal.example/steam/close?", "");
						// Pairs are taken by position, not by name: for a query "code=1&msg=ok",
						// codeStr is "code=1" and messageStr is "msg=ok", which gives the code "1"
						// and the message "ok".
						String[] paramArr = encodingUrl.split("&");
						String codeStr = paramArr[0];
						String messageStr = paramArr.length > 1 ? paramArr[1] : "";
						// Takes the text after the first "="; with no "=", indexOf gives -1, so
						// substring(0) decodes the whole piece, and a missing second pair decodes
						// to an empty message.
						String code = URLDecoder.decode(codeStr.substring(codeStr.indexOf("=") + 1), "utf-8");
						String message = URLDecoder.decode(messageStr.substring(messageStr.indexOf("=") + 1), "utf-8");
						// finish only schedules the close, so the event post and the toast below
						// still run.
						finish();
						// Any code other than "1" only shows the message, and no refresh is
						// posted.
						if (code.equals("1")) {
							// 绑定成功，通知刷新用户数据
							EventBus.getDefault().post(new RefreshUserEvent());
						}
						appContext.toast(message, Toast.LENGTH_SHORT);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webViewSteam.setWebChromeClient(new WebChromeClient());
		webViewSteam.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webViewSteam.getSettings().setJavaScriptEnabled(true);
		webViewSteam.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webViewSteam.getSettings().setUseWideViewPort(true);
		webViewSteam.getSettings().setLoadWithOverviewMode(true);
		webViewSteam.getSettings().setDisplayZoomControls(false);
		webViewSteam.getSettings().setSupportZoom(true);
		// 根据屏幕密度设置默认缩放
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Buckets by densityDpi: 120 or less gets CLOSE, 121 to 160 gets MEDIUM, and anything
		// higher gets FAR, so 240 dpi maps to FAR.
		if (mDensity <= 120) {
			webViewSteam.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity <= 160) {
			webViewSteam.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity > 160) {
			webViewSteam.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// The login id is appended as is, without URL encoding.
		webViewSteam.loadUrl("https://oauth.gameportal.example/steam/login?userid=" + appContext.getLoginId());
		appContext.toast("Steam网站可能打开较慢，请耐心等待！", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
