/*
 * Shows the photos of one folder from local file paths, one picture per cell, with a mark view
 * shown only for selected items. Recycled cells are reused through a holder in the view tag, and
 * each bind reads only the item's path and selected flag.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braroria.app.R;
import com.braroria.app.util.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一个相册文件夹里的照片, 选中的照片带选中标记
 */
public class ShowFolderPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> dataList;
	private ImageLoader imageLoader;

	public ShowFolderPhotoAdapter(Context context, List<ImageItem> dataList, ImageLoader imageLoader) {
		this.context = context;
		this.dataList = dataList;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.show_folder_photo_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.select_picture);
			holder.markView = (ImageView) convertView.findViewById(R.id.select_markview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		imageLoader.displayImage("file://" + item.imagePath, holder.picture);
		// Visibility is set on every bind, both ways, so a recycled cell never keeps the mark of
		// the photo it showed before.
		holder.markView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		ImageView picture;
		ImageView markView;
	}
}
