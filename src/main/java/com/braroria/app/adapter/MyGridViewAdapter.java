/*
 * Shows one row's photos in a grid, taken from a comma-separated URL string. initData replaces the
 * list and repaints. getView reuses cell views, keeping the ImageView in the view's tag, and loads
 * each URL through the ImageLoader passed to the constructor.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braroria.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条点评里的照片, 点击由所在的行处理
 */
public class MyGridViewAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Starts empty, so the grid shows nothing until initData is called.
	 */
	private List<String> dataList = new ArrayList<String>();

	public MyGridViewAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * 换成一行的照片: pics 为逗号分隔的 URL, 可为 null 或 ""
	 */
	public void initData(String pics) {
		// A new list is made on each call, so nothing carries over from the previous row. "
		// a.jpg,,b.jpg " gives [a.jpg, b.jpg], and "" gives an empty list.
		dataList = new ArrayList<String>();
		if (pics != null) {
			for (String pic : pics.split(",")) {
				if (!pic.trim().isEmpty()) {
					dataList.add(pic.trim());
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.merchant_comment_image_item, null);
			image = (ImageView) convertView.findViewById(R.id.comment_image);
			// The tag holds the ImageView, so a reused cell skips the lookup.
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		imageLoader.displayImage(dataList.get(position), image);
		return convertView;
	}
}
