/*
 * Shows the images passed in the intent in a swipeable pager, with an "n/total" counter and a
 * close button. onCreate finishes at once if the list is missing or empty. Otherwise it builds the
 * views, hands the list to the pager and opens at "urlImageIndex", which defaults to 0. Each page
 * selection updates the counter, and onDestroy stops image loading and recycles the pager.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.naver.sally.ga.GA;
import com.naver.sally.model.UrlImageModel;
import com.naver.sally.view.UrlImageViewerPager;

import java.util.List;

import jp.linecorp.LINEMAPS.dev.R;

public class ImageViewerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = ImageViewerActivity.class.getSimpleName();


	private UrlImageViewerPager fViewPager;
	private TextView fTextView;
	private ImageButton fCloseButton;
	private List<UrlImageModel> fUrlImageModels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		fUrlImageModels = intent.getParcelableArrayListExtra("urlImageModel");
		
		if (fUrlImageModels == null || fUrlImageModels.size() == 0) {
			finish();
		} else {
			initContentView();
			fViewPager.setUrlImageModel(fUrlImageModels);
			fViewPager.setOnPageChangeListener(this);
			
			// The index from the intent is used as given for both the pager and the counter.
			int imageIndex = intent.getIntExtra("urlImageIndex", 0);
			fViewPager.setCurrentItem(imageIndex);
			
			setCount(imageIndex);
		}
	}
	
	@Override
	public final void onStart() {
		super.onStart();

		GA.sendView(this);
	}

	private void setCount(final int index) {
		// The counter is 1-based; for example, index 0 of 5 images shows "1/5".
		fTextView.setText((index + 1) + "/" + fUrlImageModels.size());
	}
	
	private void initContentView() {
		setContentView(R.layout.line_map_image_activity);
		
		fViewPager = (UrlImageViewerPager) findViewById(R.id.ViewPager_line_map_image_activity);
		fTextView = (TextView) findViewById(R.id.TextView_line_map_image_activity_Count);
		fCloseButton = (ImageButton) findViewById(R.id.ImageButton_line_map_image_activity_Close);
		fCloseButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// fViewPager stays null when onCreate finished early, so cleanup is skipped then.
		if (fViewPager != null) {
			fViewPager.cancelLoadingImage();
			fViewPager.recycle();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener, so any click here closes the
		// viewer.
		finish();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int index) {
		setCount(index);
	}
}
