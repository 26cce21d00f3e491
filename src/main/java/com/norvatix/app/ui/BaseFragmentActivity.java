package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.norvatix.app.core.AppContext;

/**
 * Base of the main app's screens: holds the AppContext and the fragment manager. Screens build their views in initView
 * and apply the current skin's images and colours in changeSkin and changeColor.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected AppContext appContext;
	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (AppContext) getApplicationContext();
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
	}

	protected void initView() {
	}

	protected void changeSkin() {
	}

	protected void changeColor() {
	}
}
