/*
 * Shows a list of image URLs from the intent in a full-screen ViewPager, with a row of indicator
 * dots below. handleIntent reads the URLs and the start index first; initView then builds one dot
 * per URL and an adapter that creates an ImageView for each page. The page-change listener moves
 * the highlight between dots, and tapping any image closes the screen.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivio.app.utils.DensityUtil;
import com.norvatix.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity extends BaseFragmentActivity {

	/**
	 * Intent key for a Serializable List<String> of image URLs.
	 */
	public static final String EXTRA_IMAGE_URLS = "imageUrls";
	/**
	 * Intent key for the start position, which is passed as a String, not as an int.
	 */
	public static final String EXTRA_INDEX = "index";

	private ViewPager vpImage;
	private LinearLayout layoutIndicator;
	

	/**
	 * One dot per URL in the same order, so a pager position also indexes its dot.
	 */
	private List<ImageView> ivIndicators = new ArrayList<ImageView>();
	private List<String> imageUrls = new ArrayList<String>();
	private PagerAdapter adapter;
	/**
	 * The currently highlighted page; onPageSelected clears this dot before it stores the new
	 * position.
	 */
	private int index = 0;
    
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
		setContentView(R.layout.page_image_viewer);
		handleIntent();
		initView();
	}

	@Override
	protected void initView() {
		layoutIndicator = (LinearLayout) findViewById(R.id.layoutIndicator);
		// A null or empty URL list adds no dots.
		if (imageUrls != null && imageUrls.size() > 0) {
			for (int i = 0; i < imageUrls.size(); i++) {
				ImageView ivIndicator = new ImageView(appContext);
				LinearLayout.LayoutParams lpIvIndicator = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every dot except the first gets a 5dp left gap converted to pixels; for three
				// URLs the margins are 0, 5 and 5 dp.
				if (i != 0) {
					lpIvIndicator.leftMargin = DensityUtil.dip2px(appContext,
							5.0F);
				}
				ivIndicator.setLayoutParams(lpIvIndicator);
				ivIndicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivIndicator.setBackgroundResource(R.color.full_transparent);
				ivIndicator.setImageResource(R.drawable.banner_unselected);
				ivIndicators.add(ivIndicator);
				layoutIndicator.addView(ivIndicator);
			}
		}

		vpImage = (ViewPager) findViewById(R.id.vpImage);
		// Each page's view is its own key: instantiateItem returns the ImageView, isViewFromObject
		// matches it by identity, and destroyItem removes that same view.
		adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return imageUrls.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView ivImage = new ImageView(appContext);
				ivImage
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				appContext.setImageView(R.drawable.group_defimg,
						imageUrls.get(position), ivImage);

				// A tap on any image finishes the activity.
				ivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				container.addView(ivImage);

				return ivImage;
			}

		};

		vpImage.setAdapter(adapter);
		vpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Going from page 0 to page 2 sets dot 0 to unselected, stores 2 in index and sets dot
			// 2 to selected.
			@Override
			public void onPageSelected(int position) {
				// 更新指示点
				ivIndicators.get(index).setImageResource(
						R.drawable.banner_unselected);
				index = position;
				ivIndicators.get(index).setImageResource(
						R.drawable.banner_selected);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A valid start index jumps the pager to that page and highlights its dot; otherwise index
		// is reset to 0.
		if (index >= 0 && index < imageUrls.size()) {
			vpImage.setCurrentItem(index);
			ivIndicators.get(index).setImageResource(R.drawable.banner_selected);
		} else {
			index = 0;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void handleIntent() {
		imageUrls =  (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		String indexStr = getIntent().getStringExtra(EXTRA_INDEX);
		// A null or empty string leaves index at 0; a value of "2" opens the third image.
		if(!"".equals(indexStr) && indexStr != null) {
			index = Integer.valueOf(indexStr);
		}
	}
}
