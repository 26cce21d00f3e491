/*
 * Shows the logged-in user's invite code and, for a logged-in user, a share action that sends a
 * link and message built from that code. onCreate sets the layout, then initView wires the back
 * button, title, share label and code text.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;

/**
 * 邀请码
 * 
 * 
 */
public class QrcodeActivity extends BaseFragmentActivity {
	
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_qrcode);
		initView();
	}
	
	@Override
	protected void initView() {
		ImageButton ibBack = (ImageButton) findViewById(R.id.blog_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.blog_title);
		tvTitle.setText("我的邀请码");
		
		final TextView tvEdit = (TextView) findViewById(R.id.blog_edit);
		tvEdit.setText("分享");
		
		TextView tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);
		
		// A login id of -1 is treated as no user: the code is hidden and the share label gets no
		// click listener, its visibility left as the layout defines it.
		final int userId = appContext.getLoginId();
		if(userId == -1) {
			tvInviteCode.setVisibility(View.GONE);
		}else {
			tvInviteCode.setVisibility(View.VISIBLE);
			tvInviteCode.setText(""+userId);
			tvEdit.setVisibility(View.VISIBLE);
			tvEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user id goes both into the shared link's user_id query and into the
					// message text.
					ShareUtils.showShare(appContext, true, appContext.getSharePath(), "星河送豪礼啦!!!!!!",
							"http://blog.sample.example/referee/index.html?user_id="+userId, "邀请好友就送至宝/皮肤活动开展中！我的邀请码是："+userId+"，邀请5人即送DOTA宝箱或LOL皮肤，邀请更多，礼品更丰厚，点击即可参与！");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
