/*
 * Shows a swipeable pager of images from the URL array passed in the intent, opening at the given
 * position. The adapter's page count is fixed at the array length when it is created, and each
 * page is a fragment built from one URL. A missing array yields an empty pager. loadBitmap lets
 * callers show a URL in an ImageView through the shared ImageLoader singleton.
 */
package com.braroria.app.common.image;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.braroria.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDetailActivity extends Activity {

	public static final String IMAGE_POSITION = "IMAGE_POSITION";
	public static final String IMAGE_URL_ARRAY = "IMAGE_URL_ARRAY";
	private ImagePagerAdapter mAdapter;
	private ImageLoader imageLoader;
	private ViewPager mPager;
	String[] imageURLs;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_image_pager);
			imageURLs = getIntent().getStringArrayExtra(IMAGE_URL_ARRAY);
			int imagePos = getIntent().getIntExtra(IMAGE_POSITION, 0);
			// A null extra becomes an empty array, so the length and the indexing below do not
			// fail.
			if (imageURLs == null) {
				imageURLs = new String[0];
			}
			mAdapter = new ImagePagerAdapter(getFragmentManager(), imageURLs.length);
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			imageLoader = ImageLoader.getInstance();
			// ViewPager clamps an out-of-range position to the valid page range.
			mPager.setCurrentItem(imagePos);
		}

		public void loadBitmap(String imgUrl,ImageView imageView) {
			imageLoader.displayImage(imgUrl, imageView);
		}

		public class ImagePagerAdapter extends FragmentStatePagerAdapter {

			private final int mSize;

			public ImagePagerAdapter(FragmentManager fm, int size) {
				super(fm);
				mSize = size;
			}

			@Override
			public int getCount() {
				return mSize;
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(imageURLs[position]);
			}
		}
}
