/*
 * Shows a merchant's comments in a paged, pull-to-refresh list and lets the user add one. onCreate
 * reads the merchant id and comment count from the launching Intent and fetches page 1. Refresh
 * and load-more callbacks from AutoListView both go through loadData, which appends each reply's
 * rows to dataList and advances the adapter's page counter. A successful AddCommentActivity result
 * refreshes the list, and goBack then hands the raised comment count back to the caller.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.adapter.MerchantCommentListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantCommentListActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener, View.OnClickListener{
	
    private AutoListView listView;
    private List<Map<String, String>> dataList;
    private MerchantCommentListAdapter myAdapter;
    private TextView sakura_chann_words;
    private ImageView sakura_chann;
    private String merchantid;
    /**
     * Comment total passed in by the caller; it is raised by one for each comment added here and
     * returned from goBack only when updateFlg is set.
     */
    private int comcount;
    private boolean updateFlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_comment_list);
		listView = (AutoListView) findViewById(R.id.merchant_comment_listview);
		myAdapter = new MerchantCommentListAdapter(this, dataList, imageLoader);
		listView.setAdapter(myAdapter);
		sakura_chann = (ImageView) findViewById(R.id.sakura_chann);
		sakura_chann_words = (TextView) findViewById(R.id.sakura_chann_words);
		
		Intent intent = getIntent();
		merchantid = intent.getStringExtra("id");
		comcount = intent.getIntExtra("comcount", 0);
        initData();
		
	    listView.setOnRefreshListener(this);
	    listView.setOnLoadListener(this);
	    listView.setOnItemClickListener(this);
	    
		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setImageResource(R.drawable.ic_write);
		mBtnFn.setOnClickListener(this);
	}
	
    /**
     * Starts a fresh list and fetches page 1 in mode 0, so on a refresh the old rows leave the
     * adapter only once a non-empty page reaches it through setDataList.
     */
    private void initData() {
        dataList = new ArrayList<Map<String, String>>();
        loadData(1, 0);
    }
    
    /**
     * Mode 0 is a first load or refresh and mode 1 is load-more; the mode picks which AutoListView
     * completion call ends the spinner and whether totalpage is read. A JSONException while
     * building the request is only printed, and the call still goes out.
     */
    private void loadData(int page, final int mode){
    	JSONObject json = new JSONObject();
  		try {
  		  json.put("requestCommand", "MerchantComList");
  		  json.put("merchantid", merchantid);
  		  json.put("index", 10);
  		  json.put("page", page);
  		} catch (JSONException e) {
  		  e.printStackTrace();
  		}
  		CallApi.callApi(json, new CallApi.ApiResponseListener(){
  			public void onSuccess(JSONObject response){
	     		  try {
	     		    JSONArray jsonArray = response.getJSONArray("data");
    		      // An empty first page hides the list and shows the sakura_chann placeholder instead;
    		      // an empty later page leaves the comments already shown.
    		      if (jsonArray == null || jsonArray.length() == 0) {
    		    	  if (mode == 1) {
    		    		  listView.onLoadComplete();
    		    		  return;
    		    	  }
    		    	  listView.onRefreshComplete();
    		    	  listView.setVisibility(View.GONE);
    		    	  sakura_chann_words.setVisibility(View.VISIBLE);
    		    	  sakura_chann.setVisibility(View.VISIBLE);
    		      } else {
	     		      // Each row's fields are copied into a map of strings through getString, so
	     		      // numeric values arrive as their text form.
	     		      for (int i = 0; i < jsonArray.length(); i++) {
	     				Map<String, String> data = new HashMap<String, String>();
	     				JSONObject temp = (JSONObject) jsonArray.get(i);
	     		        Iterator<String> it = temp.keys();
	     		        while(it.hasNext()){
		     		        String key = it.next();
		     		        data.put(key, temp.getString(key));
	     		        }
	     			    dataList.add(data);
	     		      }
	     		      
	     		      if(mode == 0){
	     		    	  listView.onRefreshComplete();
	     		    	  listView.setPageSize(response.getInt("totalpage"));
	     		      }else if(mode == 1){
	     		    	  listView.onLoadComplete();
	     		      }
	     		      // setResultSize gets the page counter before it is advanced; after a refresh
	     		      // sets it to 1, the reply moves it to 2, so the next onLoad asks for page 2.
	     		      listView.setResultSize(myAdapter.getPageNum());
	     		      myAdapter.setPageNum(myAdapter.getPageNum() + 1);
	     		      myAdapter.setDataList(dataList);
    		      }
  		        } catch (JSONException e) {
  			      e.printStackTrace();
  		        }
  			}
	     });
    }
    
	@Override
	public void onLoad(AutoListView view) {
		loadData(myAdapter.getPageNum(), 1);
	}

	@Override
	public void onRefresh(AutoListView view) {
		myAdapter.setPageNum(1);
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
		// Clicked positions are one ahead of dataList indexes, so position 1 opens the profile of
		// the user in dataList entry 0.
		intent.putExtra("targetUserId", dataList.get(position - 1).get("userid"));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, AddCommentActivity.class);
		intent.putExtra("id", merchantid);
		intent.putExtra("type", "1");
        // onActivityResult does not check the request code, so any OK result from here counts as a
        // new comment.
        startActivityForResult(intent, 0);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==RESULT_OK){
    		updateFlg = true;
    		comcount += 1;
    		// The list is shown again before refreshing because an earlier empty first page may
    		// have hidden it behind the placeholder.
    		listView.setVisibility(View.VISIBLE);
    		sakura_chann_words.setVisibility(View.GONE);
    		sakura_chann.setVisibility(View.GONE);
    		onRefresh(null);
    	}
    }
    
    @Override
    public void goBack(View view) {
    	// Without a new comment no result is set, so the caller gets the default cancelled result.
    	if(updateFlg){
			Intent intent = new Intent();
			intent.putExtra("comcount", comcount);
			setResult(RESULT_OK, intent);
    	}
		finish();
    }
}
