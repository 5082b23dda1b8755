/*
 * Shows merchant pictures in a grid, one cell per row map, each loading that map's "pic" URL. The
 * list may be null, which gives zero cells, and can be replaced through setDataList. Recycled
 * cells keep their ImageView in the view's tag.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 商户图片的瀑布流, 每格显示一行数据的 "pic"
 */
public class PictureGalleryAdapter extends AutoListBaseAdapter<List<Map<String, String>>> {

	private Context context;
	private List<Map<String, String>> dataList;
	/**
	 * The process-wide Universal Image Loader instance, shared with the rest of the app.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public PictureGalleryAdapter(Context context, List<Map<String, String>> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		ImageView picture;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.picture_gallery_item, null);
			picture = (ImageView) convertView.findViewById(R.id.picture);
			// The tag holds the ImageView, so a reused cell skips the lookup.
			convertView.setTag(picture);
		} else {
			picture = (ImageView) convertView.getTag();
		}
		imageLoader.displayImage(dataList.get(position).get("pic"), picture);
		return convertView;
	}

	@Override
	public void setDataList(List<Map<String, String>> dataList) {
		// The reference is kept as given; passing null empties the grid.
		this.dataList = dataList;
		notifyDataSetChanged();
	}
}
