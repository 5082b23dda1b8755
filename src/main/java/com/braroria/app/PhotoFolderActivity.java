/*
 * Reads every external image from MediaStore, newest modification first, and groups the images by
 * bucket id into ImageBucket lists. Each folder is shown as a row with its name, image count and
 * newest image. Tapping a row sends that folder's ImageItem list to ShowFolderPhotoActivity for a
 * result. When that returns RESULT_OK, its intent is passed back unchanged as this activity's
 * result and the activity closes; a cancel leaves the folder list open.
 */
package com.braroria.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.ImageBucket;
import com.braroria.app.util.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册文件夹列表: 点开一个文件夹在 ShowFolderPhotoActivity 里选照片, 选好的 "photos" 原样交回调用者
 */
public class PhotoFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Matched in onActivityResult to tell this request's result apart.
	 */
	private static final int SHOW_FOLDER_CODE = 1;
	/**
	 * Built once in onCreate; FolderAdapter and onItemClick both index into it by list position.
	 */
	private List<ImageBucket> bucketList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_folder);
		mBtnFn.setVisibility(View.INVISIBLE);

		bucketList = loadBuckets();
		ListView listView = (ListView) findViewById(R.id.folder_listview);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(this);
	}

	/** 从 MediaStore 读出所有图片, 按所在文件夹分组 */
	private List<ImageBucket> loadBuckets() {
		// LinkedHashMap keeps buckets in order of first appearance. Because rows arrive newest
		// first, folders are ordered by their newest image. For example, rows A, B, A give [A with
		// 2 images, B with 1].
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the map empty, so the screen shows no folders.
		if (cursor != null) {
			// The finally block closes the cursor even if a column lookup throws.
			try {
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						// The display name is read only from the first row seen for each bucket.
						bucket.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					bucket.imageList.add(item);
					// count rises with each add, so it always equals imageList.size().
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowFolderPhotoActivity.class);
		// The list is the ArrayList created in loadBuckets, which is what this cast relies on.
		intent.putExtra("dataList", (Serializable) bucketList.get(position).imageList);
		startActivityForResult(intent, SHOW_FOLDER_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选好照片后把 "photos" 交回 AddCommentActivity / AddSelfTalkActivity
		if (requestCode == SHOW_FOLDER_CODE && resultCode == RESULT_OK) {
			// The result intent is passed on unchanged, so the caller reads the same "photos"
			// extra.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every field is set again on each call, so a recycled row never shows the previous
			// folder.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoFolderActivity.this).inflate(R.layout.photo_folder_list_item, null);
			}
			ImageBucket bucket = bucketList.get(position);
			((TextView) convertView.findViewById(R.id.folder_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.folder_pic_num)).setText(bucket.count + "张");
			// Index 0 always exists, because a bucket is only created for a row that is then added
			// to it; it is the folder's newest image.
			imageLoader.displayImage("file://" + bucket.imageList.get(0).imagePath,
					(ImageView) convertView.findViewById(R.id.folder_pic));
			return convertView;
		}
	}
}
