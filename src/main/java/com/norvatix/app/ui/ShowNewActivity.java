/*
 * Shows three pages in a ViewPager, each built by ShowFragmentAdapter.ShowFragment.newInstance,
 * with a close button that finishes the activity.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.norvatix.app.R;
import com.norvatix.app.adapter.ShowFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowNewActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private Button mCloseButton;
    List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_new_show);
        fragments = new ArrayList<Fragment>();
        // i runs 1 to 3, so the pages get the 1-based arguments 1, 2 and 3.
        for (int i = 1; i < 4; i++) {
            fragments.add(ShowFragmentAdapter.ShowFragment.newInstance(i));
        }
        ShowFragmentAdapter adapter = new ShowFragmentAdapter(
                getSupportFragmentManager(), fragments);

        mViewPager = (ViewPager) findViewById(R.id.show_viewpager);

        mCloseButton = (Button) findViewById(R.id.show_close);
        // Forced visible here, whatever its layout setting.
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNewActivity.this.finish();
            }
        });

        // The adapter is created from the support FragmentManager, which manages the page
        // fragments.
        mViewPager.setAdapter(adapter);

    }

}
