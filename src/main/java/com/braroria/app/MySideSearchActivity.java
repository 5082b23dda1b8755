/*
 * Shows a grid of categories fetched from the API, above five text slots filled with the current
 * user's saved search keywords from the keywords content provider. onCreate requests the
 * "SideClass" list once and puts an adapter on the grid only when the response carries a data
 * array. onStart re-reads the keywords each time the activity becomes visible, so keywords saved
 * while another screen was open appear on return. Tapping a filled slot opens the merchant list
 * for that keyword, and the search action opens the history screen.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.braroria.app.adapter.MySideCategoriesAdapter;
import com.braroria.app.provider.meta.DbMetaData;
import com.braroria.app.util.CallApi;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySideSearchActivity extends Activity {
	public static final String TAG = MySideSearchActivity.class.getSimpleName();

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "MySideSearchActivity onCreate()");
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_myside);
        final GridView gridView1 = (GridView) findViewById(R.id.gridView1);
        final MySideSearchActivity activity = this;
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("requestCommand", "SideClass");
		// Only a success callback is given, so if the response has no data array the grid is left
		// with no adapter at all.
		CallApi.callApi(params, new CallApi.ApiResponseListener(){
			@Override
			public void onSuccess(JSONObject response) {
				JSONArray data = response.optJSONArray("data");
				if (data != null) {
					MySideCategoriesAdapter mca = new MySideCategoriesAdapter(activity, data);
					gridView1.setAdapter(mca);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
        Log.d(TAG, "MySideSearchActivity onStart()");
        List<String> keywords = queryKeywords(BraroRia.userId);
        
        TextView tv06 = (TextView) findViewById(R.id.textView06);
        TextView tv05 = (TextView) findViewById(R.id.textView05);
        TextView tv04 = (TextView) findViewById(R.id.textView04);
        TextView tv03 = (TextView) findViewById(R.id.textView03);
        TextView tv02 = (TextView) findViewById(R.id.textView02);
        final MySideSearchActivity activity = this;
        // One listener is shared by all five slots. It reads the text at click time, so a slot
        // cleared below to the empty string does nothing when tapped.
        View.OnClickListener clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    TextView target = (TextView) v;
                    String keyword = String.valueOf(target.getText());
                    if (!TextUtils.isEmpty(keyword)) {
	                    Intent intent = new Intent(activity, MerchantListActivity.class);
	                    intent.putExtra("keyword",keyword);
	                    activity.startActivity(intent);
                    }
                }
            }
        };
        
        tv06.setOnClickListener(clickHandler);
        tv05.setOnClickListener(clickHandler);
        tv04.setOnClickListener(clickHandler);
        tv03.setOnClickListener(clickHandler);
        tv02.setOnClickListener(clickHandler);
        
        // Slots fill in reverse of their view numbers: keyword 0 goes to textView02 and keyword 4
        // to textView06. With three keywords, textView02 to textView04 get items 0 to 2, and
        // textView05 and textView06 are blanked. Any keywords past the fifth are not shown.
        if (keywords.size() >= 5) {
        	tv06.setText(keywords.get(4));
        } else {
        	tv06.setText("");
        }
        if (keywords.size() >= 4) {
        	tv05.setText(keywords.get(3));
        } else {
        	tv05.setText("");
        }
        if (keywords.size() >= 3) {
        	tv04.setText(keywords.get(2));
        } else {
        	tv04.setText("");
        }
        if (keywords.size() >= 2) {
        	tv03.setText(keywords.get(1));
        } else {
        	tv03.setText("");
        }
        if (keywords.size() >= 1) {
        	tv02.setText(keywords.get(0));
        } else {
        	tv02.setText("");
        }
    }
	
	public void back(View view) {
		super.onBackPressed();
	}
    
	public void search( View view ){
		startActivity(new Intent(this, MySideSearchHistoryActivity.class));
	}
	
	/**
	 * Returns the content column of every row for this user, in the provider's default order
	 * because no sort order is passed. It returns an empty list when the user has no rows.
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
		// The cursor is closed on both the empty and the non-empty path before the list is
		// returned.
		c.close();
		return rtnlist;
	}
}
