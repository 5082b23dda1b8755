/*
 * Shows selected photos from a list of maps whose "img" value is a file path or the marker
 * "default". A path is decoded from disk at reduced size, and "default" or a missing value shows
 * an add placeholder. When setIsShowDelete(true) is set, real photos show a delete mark. Tapping
 * the mark removes that map from the list passed in and refreshes the view. Each row keeps one
 * MyOnClick in a keyed tag, and its position is updated on every bind.
 */
package com.braroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.braroria.app.R;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SelectedPhotoAdapter extends AutoListBaseAdapter<List<Map<String,Object>>> {
	private static String TAG = SelectedPhotoAdapter.class.getSimpleName();
	private Context context;
	private List<Map<String,Object>> dataList;
	/**
	 * Starts false, so delete marks stay hidden until setIsShowDelete(true).
	 */
	private boolean isShowDelete ;
	private ImageLoader imageLoader;
	
	public SelectedPhotoAdapter(Context context, List<Map<String,Object>> dataList, ImageLoader imageloader){
		this.dataList = dataList;
		this.context = context;
		this.imageLoader = imageloader;
	}
	@Override
	public int getCount() {
		return this.dataList == null ? 0 : this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MyOnClick onclick = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.upload_image_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.picture);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_markview);
			onclick = new MyOnClick();
			// The keyed setTag needs a resource id as its key, and the delete view's id serves as
			// one. This keeps the listener apart from the plain tag that holds the holder.
			convertView.setTag(holder.deleteView.getId(), onclick);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			onclick = (MyOnClick)convertView.getTag(holder.deleteView.getId());
			// Resets the cell before the new image is decoded below, so the previous photo is not
			// left showing.
			holder.imageView.setImageResource(R.drawable.ic_default);
		}
		
		 //1.get the data
		Map<String,Object> data = this.dataList.get(position);
		Log.e(TAG, "Loading image ["+position+"]: "+data.get("img"));
		if(!"default".equals(data.get("img")) && data.get("img")!=null){
			FileInputStream fis = null;
			try {
				// If the file is missing, fis stays null, bm stays null, and setImageBitmap(null)
				// leaves the cell empty.
				fis = new FileInputStream((String)data.get("img"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bm = null;
			if(fis != null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size above 1 makes the decoder return a bitmap smaller than the file,
				// which limits memory per cell.
				options.inSampleSize = 5;
				BufferedInputStream bis = new BufferedInputStream(fis);
				bm = BitmapFactory.decodeStream(bis, null, options);
				try {
					bis.close();
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			holder.imageView.setImageBitmap(bm);
		}else{
			holder.imageView.setImageResource(R.drawable.ic_add2);
			// The "default" tag is set on the placeholder cell, and it is not cleared when a
			// recycled cell later gets a photo.
			holder.imageView.setTag("default");
		}
		
		// The listener object is reused with the row, so its position must be updated to the row
		// now shown.
		onclick.setPosition(position);
		holder.deleteView.setOnClickListener(onclick);
		
		// The delete mark needs the flag and a real path; placeholder cells never get one.
		if(this.isShowDelete && !"default".equals(data.get("img")) && data.get("img")!=null){
			holder.deleteView.setVisibility(View.VISIBLE);
		}else{
			holder.deleteView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setIsShowDelete(boolean isShowDelete){
		this.isShowDelete = isShowDelete;
		this.notifyDataSetChanged();
	}
	
	private static class ViewHolder { 
        public ImageView imageView;
        public ImageView deleteView;
        public Button btn_atten;
    }
	
	@Override
	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Created once per row view and reused, with its position rewritten on each bind.
	 */
	class MyOnClick implements View.OnClickListener{
		private int position;
		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// remove(Object) deletes the first element equal to this map, so the list passed to
			// the adapter is changed in place. For example, if two equal maps sit at positions 0
			// and 2, tapping position 2 removes position 0.
			dataList.remove(dataList.get(this.position));
			notifyDataSetChanged();
		}
	}
}
