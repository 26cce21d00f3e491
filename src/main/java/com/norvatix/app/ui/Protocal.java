/*
 * Shows the protocol page: onCreate sets its layout and wires the back icon to close the activity.
 * It then applies the current skin to the header, the page background and the back icon, and the
 * skin color to the title.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

public class Protocal extends BaseFragmentActivity {
	private static final String TAG="Protocal";
	private View mBackView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_protocal);
		
		// Runs after setContentView so the back view it looks up exists.
		initView();
		changeSkin();
		changeColor();
	}

	
	@Override
	protected void changeSkin() {
    	// All lookups share one try, so a failure stops the remaining ones in this method and is
    	// only logged.
    	try {
        	//背景
    		View view=findViewById(R.id.protocal_setting_head_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);
            
            view=findViewById(R.id.setting_opinion_bg);
            ImageUtils.setCustomBackground(view, "home_bg", appContext);
            
            ImageView imageView=(ImageView)findViewById(R.id.protocal_setting_back_img);
            ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void changeColor() {
    	try {
        	TextView textView=(TextView)findViewById(R.id.protocal_setting_title);
            ImageUtils.setSkinColor(textView, "color_head_title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	@Override
	protected void initView() {
		mBackView = findViewById(R.id.protocal_setting_back_img);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
