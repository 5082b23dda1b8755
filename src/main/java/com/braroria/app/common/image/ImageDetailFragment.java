/*
 * Shows one image in a fragment; the URL travels in the fragment arguments, and loading is handed
 * to the host activity when it is one of two known types, otherwise to the global ImageLoader.
 */
package com.braroria.app.common.image;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braroria.app.GreetingsActivity;
import com.braroria.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示一张图片, 由宿主 Activity 加载
 */
public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private String mImageUrl;
	private ImageView mImageView;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		// Keeping the URL in the arguments rather than only in a field lets it survive when the
		// platform recreates the fragment.
		f.setArguments(args);
		return f;
	}

	/**
	 * The platform recreates fragments through this public no-argument constructor, so it has to
	 * exist alongside newInstance.
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageViewItem);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity host = getActivity();
		// By this point onCreateView has set mImageView, so whichever loader is chosen gets the
		// view made for this fragment.
		if (host instanceof GreetingsActivity) {
			((GreetingsActivity) host).displayImage(mImageUrl, mImageView);
		} else if (host instanceof ImageDetailActivity) {
			((ImageDetailActivity) host).loadBitmap(mImageUrl, mImageView);
		} else {
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView);
		}
	}
}
