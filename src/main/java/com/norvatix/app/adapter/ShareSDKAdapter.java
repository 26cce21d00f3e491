/*
 * Customises the ShareSDK authorization page. It hides the ShareSDK logo, sets the title bar to 48
 * dp and replaces the title with a label chosen from the platform name. It also swaps the back
 * button image and hides the title layout's second child. The other lifecycle callbacks only log.
 */
package com.norvatix.app.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.welvivio.app.utils.DensityUtil;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;

public class ShareSDKAdapter extends AuthorizeAdapter {
	private static final String TAG = "ShareSDKAdapter";
	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");
		hideShareSDKLogo();

		TitleLayout title = getTitleLayout();
		ViewGroup.LayoutParams params = title.getLayoutParams();
		// Converts 48 dp to pixels for the current screen density before using it as the title bar
		// height.
		params.height = DensityUtil.dip2px(getActivity(), 48);
		title.setLayoutParams(params);
		TextView tv = title.getTvTitle();
		tv.setText(formatPlatformName(getPlatformName()));
		ImageView iv = title.getBtnBack();
		iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_menu_back));
		// Hides whatever view the library places at index 1 of the title layout.
		View iv2 = title.getChildAt(1);
		iv2.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
	}

	@Override
	public void onStop() {
		Log.v(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
	}
	
	/**
	 * Compares pn against the ShareUtils constants in order; a name matching none of the six gets
	 * the generic share label. pn must be non-null because equals is called on it.
	 */
	private String formatPlatformName(String pn){
		if(pn.equals(ShareUtils.QQ_2)){
			return "QQ分享";
		}else if(pn.equals(ShareUtils.QZONE)){
			return "QQ空间分享";
		}else if(pn.equals(ShareUtils.SINAWEIBO)){
			return "新浪微博分享";
		}else if(pn.equals(ShareUtils.WECHAT)){
			return "微信好友分享";
		}else if(pn.equals(ShareUtils.WECHATMOMENTS)){
			return "微信朋友圈分享";
		}else if(pn.equals(ShareUtils.RENREN)){
			return "人人分享";
		}
		else{
			return "分享";
		}
	}
}
