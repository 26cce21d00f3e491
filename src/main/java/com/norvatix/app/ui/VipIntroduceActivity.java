/*
 * Shows one of three introduction panels, picked by the int extra under TYPE. VIP, GOLD or LEVEL
 * each sets the page title and makes its own ScrollView visible.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatix.app.R;

/**
 * 显示VIP特权/金币介绍/等级介绍
 */
public class VipIntroduceActivity extends BaseFragmentActivity {
	
	private View mBackView;
	private ScrollView scrollView;
	private int type;
	private TextView title;
	
	private static final String TAG="VipIntroduce";
	
	//介绍类型
	public static final String TYPE="type";
	public static final int VIP=1;
	public static final int GOLD=2;
	public static final int LEVEL=3;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_vip_introduce);
		// A missing extra falls back to VIP.
		type=getIntent().getIntExtra(TYPE, VIP);
		initView();
	}

	@Override
	protected void initView() {
		mBackView=findViewById(R.id.vip_introduce_back_img);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=(TextView) findViewById(R.id.vip_introduce_title);
		// Any other value matches no case, so the title is left unset, no panel is made visible,
		// and scrollView stays null.
		switch (type) {
		case VIP:
			title.setText("VIP特权");
			scrollView=(ScrollView) findViewById(R.id.vip_introduce_sv);
			scrollView.setVisibility(View.VISIBLE);
			break;
		case GOLD:
			title.setText("金币介绍");
			scrollView=(ScrollView) findViewById(R.id.gold_rule_sv);
			scrollView.setVisibility(View.VISIBLE);
			break;
		case LEVEL:
			title.setText("等级介绍");
			scrollView=(ScrollView) findViewById(R.id.level_rule_sv);
			scrollView.setVisibility(View.VISIBLE);
			break;
		}
		
	}

}
