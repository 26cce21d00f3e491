/*
 * Hosts three activity pages in one container, shown one at a time. setFragment detaches the
 * current page, adds the new one, pushes a back-stack entry, increments the static tagNow and
 * updates the header text. The back key and the header back button pop an entry or finish, then
 * decrement tagNow. The right-hand header text opens the prize page from the first page and
 * otherwise shares the invitation code.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.fragment.NewActiveFragment;
import com.norvatix.app.fragment.NewActivePrizeFragment;
import com.norvatix.app.fragment.NewActiveTradeFragment;

public class NewActive extends BaseFragmentActivity {
    public static final String NEWACTIVE_TAG_SHOW = "show";
    public static final String NEWACTIVE_TAG_PRIZE = "prize";
    public static final String NEWACTIVE_TAG_TRADE = "trade";
    
    /**
     * Index order matters, because detachFragment and changeHeader use tagNow as an index into
     * this array and into its cases.
     */
    public static final String[] TAGS = new String[]{NEWACTIVE_TAG_SHOW,
        NEWACTIVE_TAG_PRIZE,
        NEWACTIVE_TAG_TRADE };
    
    /**
     * tagNow is the count of pages pushed, minus one. It equals the TAGS index of the current page
     * only when pages are pushed in TAGS order. Because it is static, onCreate sets it from the
     * back stack, which is empty unless the pages were restored.
     */
    private static int tagNow = -1;
    
    private ImageButton backImageButton = null;
    private TextView titleTextView = null;
    private TextView rtTextView = null;
    private ImageView dotImageView = null;
    
    private String tagNow1 = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.page_new_active_pages);
        
        // Zero entries gives -1, which makes initView push the first page.
        tagNow = fragmentManager.getBackStackEntryCount() - 1;

        initView();
        changeSkin();
        changeColor();
    }

    @Override
    protected void changeSkin() {
        View view = findViewById(R.id.new_active_header_area);
        ImageUtils.setCustomBackground(view, "bg_header", appContext);
        ImageUtils.setCustomImageView(backImageButton, "icon_menu_back", appContext);
    }

    @Override
    protected void changeColor() {
        ImageUtils.setSkinColor(titleTextView, "color_head_title");
        ImageUtils.setSkinColor(rtTextView, "color_head_title");
    }

    @Override
    protected void initView() {
        backImageButton = (ImageButton) findViewById(R.id.new_active_header_back);
        titleTextView = (TextView) findViewById(R.id.new_active_header_title);
        dotImageView = (ImageView) findViewById(R.id.new_active_header_dot);
        rtTextView = (TextView) findViewById(R.id.new_active_header_rt);

        // With restored pages, only the header is refreshed instead of pushing another page.
        if (tagNow < 0) {
            setFragment(NEWACTIVE_TAG_SHOW);
        } else {
            changeHeader();
        }
        
        MyOnClickListener mocl = new MyOnClickListener();
        backImageButton.setOnClickListener(mocl);
        rtTextView.setOnClickListener(mocl);
    }
    
    public void setFragment(String tag) {
        FragmentTransaction fragmentTrancaction = fragmentManager.beginTransaction();
        // Reuses a fragment the manager already holds under this tag and creates one only when
        // none exists.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        
        if (fragment == null) {
            fragment =  instanceFragment(tag);
        }
        
        // Runs before tagNow is incremented, so it detaches the page that is showing now.
        detachFragment(fragmentTrancaction);
        
        fragmentTrancaction.add(R.id.new_active_body, fragment, tag);
        fragmentTrancaction.attach(fragment);
        // Recording the add and detach on the back stack lets popBackStack undo both and show the
        // previous page again.
        fragmentTrancaction.addToBackStack(null);
        fragmentTrancaction.commit();
        
        // Each push adds one, so pushing show and then prize leaves tagNow at 1.
        tagNow++;
        
        changeHeader();
    }
    
    private Fragment instanceFragment(String tag) {
        Fragment fragment = null;
        // An unrecognized tag leaves the fragment null.
        switch (tag) {
        case NEWACTIVE_TAG_SHOW:
            fragment = new NewActiveFragment();
            break;
        case NEWACTIVE_TAG_PRIZE:
            fragment = new NewActivePrizeFragment();
            break;
        case NEWACTIVE_TAG_TRADE:
            fragment = new NewActiveTradeFragment();
            break;
        }
        
        return fragment;
    }
    
    private void detachFragment(FragmentTransaction fragmentTrancaction) {
        if (tagNow >= 0) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAGS[tagNow]);
            if (fragment != null) {
                fragmentTrancaction.detach(fragment);
            }
        }
    }
    
    private void changeHeader() {
        // Values outside 0 to 2 leave the header text unchanged.
        switch (tagNow) {
        case 0:
            titleTextView.setText("活动");
            rtTextView.setText("领取奖品");
            break;
        case 1:
            titleTextView.setText("领取奖品");
            rtTextView.setText("分享邀请码");
            break;
        case 2:
            titleTextView.setText("兑换记录");
            rtTextView.setText("分享邀请码");
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held key acts once. With two entries, it pops back to the
        // show page and tagNow drops from 1 to 0; with one entry, it finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            
            tagNow--;
            
            changeHeader();
          
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Public so code outside this class can show or hide the header dot.
     */
    public void setDotImageView(boolean isShow) {
        if (isShow) {
            dotImageView.setVisibility(View.VISIBLE);
        } else {
            dotImageView.setVisibility(View.GONE);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.new_active_header_back:
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
                
                tagNow--;
                
                changeHeader();
                break;
            case R.id.new_active_header_rt:
                // Only the first page moves forward; every other page shares the code held in
                // NewActiveFragment's static field.
                if (tagNow == 0) {
                    setFragment(NEWACTIVE_TAG_PRIZE);
                } else {
                    ShareUtils.showShare(appContext, true, appContext.getSharePath(), "我的邀请码是：" + NewActiveFragment.invitationCode + "！");
                }
                
                break;
            }
        }

    }
}
