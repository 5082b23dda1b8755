/*
 * Shows a single pull-to-refresh list of travel notes and fills it from the server one page at a
 * time, starting with page 1 in onCreate. The adapter's page number is the cursor: a refresh
 * resets it to 1 and starts a new list, each successful reply appends rows and moves it up by one,
 * and a load-more requests the page it holds. Tapping a row opens the detail screen with
 * selectedType "2".
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.braroria.app.adapter.SelectedTravelsListAdapter;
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

public class SelectedTravelsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView travelListView;
	private SelectedTravelsListAdapter adaperOfTravelNote;
	private List<Map<String, String>> dataListOfTravelNote;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_travels_list);

		travelListView = (AutoListView) findViewById(R.id.selected_travels_listview);
		adaperOfTravelNote = new SelectedTravelsListAdapter(this,
				dataListOfTravelNote, imageLoader);
		travelListView.setAdapter(adaperOfTravelNote);

		initData();
		travelListView.setOnItemClickListener(this);
		travelListView.setOnRefreshListener(this);
		travelListView.setOnLoadListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Intent intent = new Intent(SelectedTravelsListActivity.this,
					SelectedDetailActivity.class);
			// The data index is the row position minus one, so the row at position 1 opens entry
			// 0.
			intent.putExtra("id", dataListOfTravelNote.get(position - 1)
					.get("id"));
			intent.putExtra("selectedType", "2");
			startActivity(intent);
	}

	private void initData() {
			// The new empty list reaches the adapter only through setDataList in onSuccess.
			dataListOfTravelNote = new ArrayList<Map<String, String>>();
			loadData(1, 0);
	}

	/**
	 * type 0 marks a refresh and type 1 a load-more. Only onSuccess is overridden here, so the
	 * list view, page number and data list change only when a reply arrives.
	 */
	private void loadData(int page, final int type) {
			JSONObject json = new JSONObject();
			try {
				json.put("requestCommand", "SelectedTravelsList");
				json.put("keyword", "");
				json.put("cityid", "");
				json.put("seasons", "");
				json.put("index", 10);
				json.put("page", page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CallApi.callApi(json, new CallApi.ApiResponseListener() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						Log.d("test", response.toString());
						JSONArray jsonArray = response.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> mMap = new HashMap<String, String>();
							JSONObject tpMap = (JSONObject) jsonArray.get(i);
							Iterator<String> keys = tpMap.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = tpMap.getString(key);
								mMap.put(key, value);
							}
							dataListOfTravelNote.add(mMap);
						}
						// Only a refresh reads totalpage. A load-more keeps the page count from
						// the last refresh.
						if (type == 0) {
							travelListView.onRefreshComplete();
							travelListView.setPageSize(response
									.getInt("totalpage"));
						} else if (type == 1) {
							travelListView.onLoadComplete();
						}
						// The page just loaded is reported, then advanced. Example: page 1 loads,
						// the result size becomes 1 and pageNum becomes 2.
						travelListView.setResultSize(adaperOfTravelNote
								.getPageNum());
						adaperOfTravelNote.setPageNum(adaperOfTravelNote
								.getPageNum() + 1);
						adaperOfTravelNote.setDataList(dataListOfTravelNote);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
	}

	@Override
	public void onLoad(AutoListView view) {
			// Requests the page number that the last successful reply set.
			loadData(adaperOfTravelNote.getPageNum(), 1);
	}

	@Override
	public void onRefresh(AutoListView view) {
			// The reset comes before initData so that the refresh reply reports page 1 and moves
			// the cursor on to 2.
			adaperOfTravelNote.setPageNum(1);
			initData();
	}
}
