/*
 * Shows a JSONArray of categories as rows, each with an icon picked by its "classid" and up to six
 * subcategory labels taken from its "secondclass" array. Tapping the icon opens
 * MerchantListActivity for the category. Tapping a label first records the label text as a keyword
 * for BraroRia.userId through the keywords content provider, then opens the same activity for that
 * subcategory. Rows are recycled through a ViewHolder kept in each row view's tag, so every bind
 * must reset what a previous category left in the cells.
 */
package com.braroria.app.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.BraroRia;
import com.braroria.app.MerchantListActivity;
import com.braroria.app.R;
import com.braroria.app.provider.meta.DbMetaData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySideCategoriesAdapter extends BaseAdapter {
	private final static String TAG = "MySideCategoriesAdapter";
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Held by reference; getCount and getItem read it directly on each call.
	 */
	private JSONArray data;
	/**
	 * Keys are compared as strings because lookups go through optString: a JSON classid of the
	 * number 1 becomes "1" and maps to ms_foods. The map is filled once in the static block below
	 * and shared by all instances.
	 */
	public final static HashMap<String, Integer> imagMap = new HashMap<String, Integer>();
	static {
		imagMap.put("1", R.drawable.ms_foods);
		imagMap.put("2", R.drawable.ms_hotel);
		imagMap.put("3", R.drawable.ms_landscape);
		imagMap.put("6", R.drawable.ms_shopping);
		imagMap.put("7", R.drawable.ms_fun);
		imagMap.put("63", R.drawable.ms_life);
	}
	public MySideCategoriesAdapter(Context context, JSONArray data){
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}
	public int getCount() {
		return data.length();
	}

	/**
	 * optJSONObject returns null when the entry is not an object, and getView uses the result
	 * without a check.
	 */
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView gets a fresh inflated row and a new holder stored as its tag. Otherwise
	 * the holder is read back from the tag and every field is rebound for this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating without a parent means the root's layout_ attributes are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.fragment_myside_categories, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView_title);
			// The six label ids are bound to keyword00 to keyword05 in this order, which is the
			// order the secondclass entries fill them.
			holder.keyword00 = (TextView) convertView.findViewById(R.id.textView_kw_11);
			holder.keyword01 = (TextView) convertView.findViewById(R.id.textView_kw_12);
			holder.keyword02 = (TextView) convertView.findViewById(R.id.textView_kw_21);
			holder.keyword03 = (TextView) convertView.findViewById(R.id.textView_kw_22);
			holder.keyword04 = (TextView) convertView.findViewById(R.id.textView_kw_31);
			holder.keyword05 = (TextView) convertView.findViewById(R.id.textView_kw_32);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JSONObject json = (JSONObject) getItem(position);
		// A classid outside imagMap shows no image.
		Integer image = imagMap.get(json.optString("classid"));
		// Passing 0 also removes the icon a recycled row showed for its previous category.
		holder.image.setBackgroundResource(image == null ? 0 : image);
		// The icon passes only the classid, so openMerchantSearch keeps that id and adds no
		// keyword.
		holder.image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i(TAG, "classid is: "+json.optString("classid"));
				openMerchantSearch(json.optString("classid"), null, null);
			}
		});
		// Entry i of "secondclass" fills keyword0i. Only the first six entries are shown, and any
		// beyond index 5 are ignored. All six are cleared first, so the cells a shorter list leaves
		// keep no text or listener of the category a recycled view showed before.
		for (TextView keyword : new TextView[] {holder.keyword00, holder.keyword01, holder.keyword02,
				holder.keyword03, holder.keyword04, holder.keyword05}) {
			keyword.setText("");
			keyword.setOnClickListener(null);
		}
		// The blocks below run from index 5 down to 0, and each writes a different cell, so their
		// order does not matter. For example, a length of 3 fills keyword02, keyword01 and
		// keyword00, while keyword03 to keyword05 stay blank from the loop above.
		JSONArray secondClasses = json.optJSONArray("secondclass");
		if(secondClasses.length()>=6){
			final JSONObject secondClass = secondClasses.optJSONObject(5); 
			holder.keyword05.setText(secondClass.optString("secondname"));
			holder.keyword05.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "Secondid is: "+secondClass.optString("secondid"));
					// The keyword is written synchronously, before the activity starts, on the
					// thread running the click.
					writeNewKeywords(BraroRia.userId, secondClass.optString("secondname"));
					// When secondid is non-empty it replaces the parent classid in the intent, and
					// the keyword is then not sent.
					openMerchantSearch(json.optString("classid"), secondClass.optString("secondid"), secondClass.optString("secondname"));
				}
			});
		}
		if(secondClasses.length()>=5){
			final JSONObject secondClass = secondClasses.optJSONObject(4); 
			holder.keyword04.setText(secondClass.optString("secondname"));
			holder.keyword04.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "Secondid is: "+secondClass.optString("secondid"));
					writeNewKeywords(BraroRia.userId, secondClass.optString("secondname"));
					openMerchantSearch(json.optString("classid"), secondClass.optString("secondid"), secondClass.optString("secondname"));
				}
			});
		}
		if(secondClasses.length()>=4){
			final JSONObject secondClass = secondClasses.optJSONObject(3); 
			holder.keyword03.setText(secondClass.optString("secondname"));
			holder.keyword03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "Secondid is: "+secondClass.optString("secondid"));
					writeNewKeywords(BraroRia.userId, secondClass.optString("secondname"));
					openMerchantSearch(json.optString("classid"), secondClass.optString("secondid"), secondClass.optString("secondname"));
				}
			});
		}
		if(secondClasses.length()>=3){
			final JSONObject secondClass = secondClasses.optJSONObject(2); 
			holder.keyword02.setText(secondClass.optString("secondname"));
			holder.keyword02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "Secondid is: "+secondClass.optString("secondid"));
					writeNewKeywords(BraroRia.userId, secondClass.optString("secondname"));
					openMerchantSearch(json.optString("classid"), secondClass.optString("secondid"), secondClass.optString("secondname"));
				}
			});
		}
		if(secondClasses.length()>=2){
			final JSONObject secondClass = secondClasses.optJSONObject(1); 
			holder.keyword01.setText(secondClass.optString("secondname"));
			holder.keyword01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "Secondid is: "+secondClass.optString("secondid"));
					writeNewKeywords(BraroRia.userId, secondClass.optString("secondname"));
					openMerchantSearch(json.optString("classid"), secondClass.optString("secondid"), secondClass.optString("secondname"));
				}
			});
		}
		if(secondClasses.length()>=1){
			final JSONObject secondClass = secondClasses.optJSONObject(0); 
			holder.keyword00.setText(secondClass.optString("secondname"));
			holder.keyword00.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "Secondid is: "+secondClass.optString("secondid"));
					writeNewKeywords(BraroRia.userId, secondClass.optString("secondname"));
					openMerchantSearch(json.optString("classid"), secondClass.optString("secondid"), secondClass.optString("secondname"));
				}
			});
		}
		return convertView;
	}

	/**
	 * Open merchant search activity with class id and keyword
	 */
	private void openMerchantSearch(String classid, String secondid, String keyword) {
		Intent intent = new Intent(mContext, MerchantListActivity.class);
		intent.putExtra("classid", classid);
		intent.putExtra("near", "2");
		if(!TextUtils.isEmpty(secondid)){
			intent.putExtra("classid", secondid);
		}else if(!TextUtils.isEmpty(keyword)){
			intent.putExtra("keyword", keyword);
		}
		mContext.startActivity(intent);
	}

	/**
	 * Caches the icon and the six label views so a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView keyword00;
		TextView keyword01;
		TextView keyword02;
		TextView keyword03;
		TextView keyword04;
		TextView keyword05;
	}
	
	/**
	 * Keeps at most one row per (content, userid) pair written by this method: a new pair is
	 * inserted, and a repeated one only gets its created time refreshed.
	 */
	private void writeNewKeywords(String userid, String keyword){
		// Check if keyword exists
		Cursor c = mContext.getContentResolver().query(
				DbMetaData.KeywordsMetaData.CONTENT_URI, null,
				"content=? AND userid=?",
				new String[]{keyword, userid}, null);
		ContentResolver cr = mContext.getContentResolver();
		// No match, so a new row is inserted; the cursor is closed after the insert in this
		// branch.
		if(c.getCount()<=0){
			ContentValues cv = new ContentValues();
			cv.put("userid", userid);
			cv.put("content", keyword);
			Uri newrow = cr.insert(DbMetaData.KeywordsMetaData.CONTENT_URI, cv);
			c.close();
			Log.i(TAG, "New uri: "+newrow);
		}else{
			c.moveToFirst();
			// The first match's _id builds the row URI, so only that row is updated.
			String rowId = c.getString(c.getColumnIndex("_id"));
			c.close();
			ContentValues cv = new ContentValues();
			// Only the created column changes, set to the current epoch milliseconds.
			cv.put("created", System.currentTimeMillis());
			cr.update(DbMetaData.KeywordsMetaData.getContentUri(rowId), cv, null, null);
			Log.i(TAG, "Refreshed keyword: "+keyword);
		}
	}
}
