/*
 * Shows full-screen images from a list of URLs passed in the starting intent, one per ViewPager
 * page, starting at a given index. A page-change listener keeps a "current/total" label in step
 * with the pager. Each page is a new ImageView that Universal Image Loader fills, and tapping any
 * page closes the activity.
 */
package com.xcup.app.imageviewer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.common.ConfigUtil;

import java.util.ArrayList;

/**
 * 看大图: extra "image_urls" 的图片每页一张, 从 "image_index" 开始, 点击图片关闭
 */
public class ImageViewerActivity extends Activity {
	private ViewPager imagePager;
	private TextView indexTv;
	private ArrayList<String> imageUrlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		// The intent must carry this list, because getCount and showIndex both call size() on it.
		imageUrlList = getIntent().getStringArrayListExtra("image_urls");
		indexTv = (TextView) findViewById(R.id.image_viewer_index_tv);
		imagePager = (ViewPager) findViewById(R.id.image_viewer_pager);
		imagePager.setAdapter(new ImagePagerAdapter());
		imagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		imagePager.setCurrentItem(index);
		// Starting at index 0 does not change the pager's current item, so no onPageSelected
		// callback comes; that is why the label is set directly here.
		showIndex(index);
	}

	private void showIndex(int position) {
		// Positions are zero-based, so position 2 of five URLs shows 3/5.
		indexTv.setText((position + 1) + "/" + imageUrlList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing identity
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageViewerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The image loads asynchronously, so the view is added at once and shows the picture
			// when it arrives.
			ImageLoader.getInstance().displayImage(imageUrlList.get(position), imageView,
					ConfigUtil.getCommPicOptions());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added once the pager drops that page.
			container.removeView((View) object);
		}
	}
}
