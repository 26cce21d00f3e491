/*
 * Offers three recharge entries, VIP, gold and jggold, that share one click listener. Each opens
 * Setting_Gold with a "type" extra set to the matching PayProductType key, or opens LoginActivity
 * instead when no user is logged in. The back button goes through onBackPressed rather than
 * calling finish directly.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norvatix.app.R;
import com.norvatix.app.bean.PayProduct;

/**
 * 充值中心
 * 
 * 
 */
public class RechargeActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_recharge);
		initView();
	}
	
	@Override
	protected void initView() {
		View vipContainer = findViewById(R.id.vipContainer);
		View goldContainer = findViewById(R.id.goldContainer);
		View jggoldContainer = findViewById(R.id.jggoldContainer);
		vipContainer.setOnClickListener(onPayItemClickListener);
		goldContainer.setOnClickListener(onPayItemClickListener);
		jggoldContainer.setOnClickListener(onPayItemClickListener);
		// 返回按钮点击事件
		ImageButton ibBack = (ImageButton) findViewById(R.id.vip_pay_back_img);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed uses the activity's normal back handling, which by default
				// finishes it.
				onBackPressed();
			}
		});
	}
	
	/**
	 * Dispatches on the clicked view's id, so only the three containers registered in initView
	 * reach a case. The login check runs at each click, so a user who logs in and comes back gets
	 * the payment screen without reopening this one.
	 */
	private View.OnClickListener onPayItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vipContainer:
				if (appContext.isLogin()) {
					Intent intent = new Intent(appContext, Setting_Gold.class);
					intent.putExtra("type", PayProduct.PayProductType.VIP.getKey());
					startActivity(intent);
				} else {
					Intent intent = new Intent(appContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.goldContainer:
				if (appContext.isLogin()) {
					Intent intent = new Intent(appContext, Setting_Gold.class);
					intent.putExtra("type", PayProduct.PayProductType.GOLD.getKey());
					startActivity(intent);
				} else {
					Intent intent = new Intent(appContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.jggoldContainer:
				if (appContext.isLogin()) {
					Intent intent = new Intent(appContext, Setting_Gold.class);
					intent.putExtra("type", PayProduct.PayProductType.JGGOLD.getKey());
					startActivity(intent);
				} else {
					Intent intent = new Intent(appContext, LoginActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
}
