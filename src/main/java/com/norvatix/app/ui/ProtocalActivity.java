/*
 * Shows the page_protocal layout and closes the screen when its back image is tapped; onCreate
 * sets the content view before initView looks that view up.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;

import com.norvatix.app.R;

public class ProtocalActivity extends BaseFragmentActivity {

	private final static String TAG = "Protocal";

	private View mBackView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_protocal);

		initView();
	}

	@Override
	protected void initView() {
		mBackView = findViewById(R.id.protocal_setting_back_img);

		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
