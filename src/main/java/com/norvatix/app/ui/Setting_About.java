/*
 * Shows the About settings page: back closes it, the version row opens GuidePageActivity and the
 * protocol row opens ProtocalActivity.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

public class Setting_About extends BaseFragmentActivity {

    private AppContext appContext;
	private View mBackView;
    private View mVersionView;
    private View mProtocalView;
	
	private static final String TAG = "Setting_About";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls look up the rows in it.
        setContentView(R.layout.page_setting_about);
        appContext = (AppContext) getApplicationContext();
        initView();
	}

    @Override
	protected void initView() {
        mBackView = findViewById(R.id.about_setting_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVersionView = findViewById(R.id.about_new_version);
        // Each row starts its activity on top of this one, which stays on the back stack.
        mVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_About.this, GuidePageActivity.class);
                Setting_About.this.startActivity(intent);
            }
        });

        mProtocalView = findViewById(R.id.about_protocal);
        mProtocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_About.this, ProtocalActivity.class);
                Setting_About.this.startActivity(intent);
            }
        });
    }
}
