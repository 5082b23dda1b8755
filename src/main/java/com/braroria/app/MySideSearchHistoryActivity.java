/*
 * Search-history screen: the user types a keyword, it is recorded per user in the keywords
 * provider, and past keywords are listed as tappable rows that open the merchant list. onCreate
 * builds the rows from queryKeywords. doSearch calls writeNewKeywords: for a new keyword it
 * prepends a row and fires that row's click, and for a known keyword it only refreshes the stored
 * time and opens the search directly. cleanKeywords empties the rows and then deletes every stored
 * keyword for the user. The click handlers depend on mContext, which onCreate sets before any of
 * them can run.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroria.app.provider.meta.DbMetaData;
import com.braroria.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MySideSearchHistoryActivity extends Activity {
    public static String TAG = "MySideSearchHistoryActivity";
	/**
	 * Set to this in onCreate; the row click handlers and doSearch start MerchantListActivity
	 * through it.
	 */
	Context mContext;

    /**
     * Label whose text switches between the clear-history text, when rows exist, and the
     * empty-history text.
     */
    TextView textView4clean;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        super.setContentView( R.layout.activity_myside_search );
        mContext = this;
        EditText et = (EditText) findViewById(R.id.editText1);
        et.setOnEditorActionListener( new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Fires on the IME send action or on the Enter key's down event; Enter's up event
		        // falls through to false. event is null for pure IME actions, hence the null check
		        // before reading the key code.
		        if (actionId == EditorInfo.IME_ACTION_SEND 
		                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
		                && event.getAction() == KeyEvent.ACTION_DOWN)) {
		        	Log.i(TAG,"Searched! "+(event != null ? event.getKeyCode() : actionId));
		        	doSearch(String.valueOf(v.getText()));
		            return true;
		        }
		        else
		            return false;
    		}});

        textView4clean = (TextView)findViewById(R.id.textView4clean);
        List<String> keywords = queryKeywords(BraroRia.userId);
        LinearLayout listview = (LinearLayout) findViewById(R.id.keywordslist);
        if (keywords != null && keywords.size() > 0) {
        	// Walks the list backwards and inserts each row at index 0, so the on-screen order
        	// matches query order: for [a, b, c], c is added, then b above it, then a above both,
        	// giving a, b, c.
        	for (int i=keywords.size()-1;i>=0 ;i--) {
        		String word = keywords.get(i);
        		TextView item = new TextView(this, null);
	            	item.setTextAppearance(this, android.R.style.TextAppearance_Medium);
	            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, 50));
	            	item.setLayoutParams(lp);
	            	item.setText(word);
	            	item.setPadding(DensityUtil.dip2px(this, 10), 0,0,0);
	            	item.setTextColor(Color.parseColor("#000000"));
	            	item.setGravity(20);
	            	item.setBackgroundResource(R.drawable.item_border);
	            	item.setClickable(true);
	            	item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView me = (TextView)v;
							Log.i(TAG,"keyword is: " + me.getText(),null);
		                	if (!TextUtils.isEmpty(me.getText())) {
		    					Intent intent = new Intent(mContext, MerchantListActivity.class);
		    					intent.putExtra("keyword", me.getText());
		    					mContext.startActivity(intent);
		                	}
						}});
	            	// Inserting at index 0 keeps every keyword row ahead of the layout's own last
	            	// child, the one child cleanKeywords leaves in place.
	            	listview.addView(item,0); //always the first one
        	}
        	textView4clean.setText("清除搜索记录");
        } else {
        	textView4clean.setText("暂无搜索记录");
        }
    }
    
    public void cleanKeywords(View view) {
    	LinearLayout listview = (LinearLayout) findViewById(R.id.keywordslist);
    	// Removes from the front until one child remains, so only the inserted keyword rows go and
    	// the layout's final child stays.
    	while(listview.getChildCount() > 1) {
    		listview.removeViewAt(0);
    	}
    	// The provider rows are deleted after the views, and the label is then reset to the
    	// empty-history text.
    	deleteAllKeyWords(BraroRia.userId);
    	textView4clean.setText("暂无搜索记录");
    }
    
    public void back(View view) {
		super.onBackPressed();
	}
    
    public void cancels( View view ){
		super.onBackPressed();
	}
    
    /**
     * writeNewKeywords runs first because its result decides whether a new row is needed. A
     * repeated keyword already has a row on screen, so none is added.
     */
    public void doSearch(String keyword) {
    	if (writeNewKeywords(BraroRia.userId, keyword)) {
            LinearLayout listview = (LinearLayout) findViewById(R.id.keywordslist);
            TextView item = new TextView(this, null);
        	item.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, 50));
        	item.setLayoutParams(lp);
        	item.setText(keyword);
        	item.setPadding(DensityUtil.dip2px(this, 10), 0,0,0);
        	item.setTextColor(Color.parseColor("#000000"));
        	item.setGravity(20);
        	item.setBackgroundResource(R.drawable.item_border);
        	item.setClickable(true);
        	item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView me = (TextView)v;
					Log.i(TAG,"keyword is: " + me.getText(),null);
                	if (!TextUtils.isEmpty(me.getText())) {
    					Intent intent = new Intent(mContext, MerchantListActivity.class);
    					intent.putExtra("keyword", me.getText());
    					mContext.startActivity(intent);
                	}
				}});
        	listview.addView(item,0); //always the first one
        	textView4clean.setText("清除搜索记录");
        	// Firing the new row's own listener launches the merchant list by the same path as a
        	// tap, including its empty-text check.
        	item.callOnClick();
    	} else {
			// Known keyword: only its stored time was refreshed, so the search is started here
			// directly, without the empty-text check the row listener applies.
			Intent intent = new Intent(mContext, MerchantListActivity.class);
			intent.putExtra("keyword", keyword);
			mContext.startActivity(intent);
    	}
    }
    
    //returns true if this keyword is newly added
    boolean writeNewKeywords(String userid, String keyword) {
		// Looks up this exact keyword for this user. No row means insert and return true.
		// Otherwise the first match's _id is read and only its created column is set to the
		// current millis, and the method returns false.
		Cursor c = this.getContentResolver().query(DbMetaData.KeywordsMetaData.CONTENT_URI, null,
					"content=? AND userid=?", new String[] {keyword, userid}, null);
		ContentResolver cr = this.getContentResolver();
		if(c.getCount() <= 0) {
			ContentValues cv = new ContentValues();
			cv.put("userid", userid);
			cv.put("content", keyword);
			Uri newrow = cr.insert(DbMetaData.KeywordsMetaData.CONTENT_URI, cv);
			// The cursor is closed on each branch before returning; on the update path it is
			// closed once the _id has been read.
			c.close();
			Log.i(TAG,"New uri: "+ newrow);
			return true;
		} else {
			//refresh the created time of the existing keyword
			c.moveToFirst();
			String rowId = c.getString(c.getColumnIndex("_id"));
			c.close();
			ContentValues cv = new ContentValues();
			cv.put("created", System.currentTimeMillis());
			// getContentUri(rowId) addresses the single matched row, so the update needs no
			// selection.
			cr.update(DbMetaData.KeywordsMetaData.getContentUri(rowId), cv, null, null);
			Log.i(TAG,"Refreshed keyword: "+keyword);
			return false;
		}
    }
    
	/**
	 * Same lookup as in MySideSearchActivity: every content value for the user in provider default
	 * order, or an empty list.
	 */
	List<String> queryKeywords(String userid) {
		List<String> rtnlist = new ArrayList<String>();
		Cursor c = this.getContentResolver().query(
				DbMetaData.KeywordsMetaData.CONTENT_URI, null, "userid=?",
				new String[] { userid }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				rtnlist.add(c.getString(c.getColumnIndex("content")));
				c.moveToNext();
			}
		}
		c.close();
		return rtnlist;
	}
	
	void deleteAllKeyWords(String userid) {
		ContentResolver cr = this.getContentResolver();
		// Removes every keyword row for the given user and only that user's rows; the screen's
		// views are cleared separately by the caller.
		cr.delete(DbMetaData.KeywordsMetaData.CONTENT_URI, "userid=?",new String[] { userid });
	}

}
