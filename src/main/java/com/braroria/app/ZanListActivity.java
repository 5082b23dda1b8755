/*
 * Shows a paged list of users who liked an item, identified by the "id" and "type" extras of the
 * launching intent. onCreate connects an AutoListView to a ZanListAdapter and requests page 1.
 * Pull-to-refresh restarts from page 1 with a fresh list, and load-more requests the adapter's
 * current page number. Each API response is flattened into string maps, appended to dataList and
 * handed to the adapter, whose page counter advances after every parsed page. attentOperation
 * toggles following a listed user and flips that row's "isattent" value once the server answers.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.braroria.app.adapter.ZanListAdapter;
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

public class ZanListActivity extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zan_list);
		mBtnFn.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		listView = (AutoListView) findViewById(R.id.zan_listview);
		// dataList is still unset here; the adapter receives the real list through setDataList
		// after each load.
		myAdapter = new ZanListAdapter(this, dataList, imageLoader, BraroRia.userId);
		listView.setAdapter(myAdapter);
		initData();
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

	}

	private void initData() {
		// A new list is made on each refresh, so earlier pages are dropped rather than cleared in
		// place.
		dataList = new ArrayList<Map<String, String>>();
		loadData(1, 0);
	}

	/*********************************************************************************
	 * Loads one page of the like list; what is 0 for a refresh, 1 for loading more
	 *********************************************************************************/

	private void loadData(final int page, final int what) {

		// The request carries the viewer's userId, the target item and the page; a JSONException
		// while filling it is only logged, and the call still goes out.
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "TopicsZanList");
			json.put("userid", BraroRia.userId);
			json.put("id", id);
			json.put("type", type);
			json.put("index", 10);
			json.put("page", page);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.d("test", response.toString());
				try {
					JSONArray jsonArray;
					jsonArray = response.getJSONArray("data");
					// Each element is copied key by key into a Map<String,String>. A JSONException
					// stops the loop, leaving rows already appended in dataList and skipping the
					// completion calls below.
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, String> data = new HashMap<String, String>();
						JSONObject temp = (JSONObject) jsonArray.get(i);
						Iterator<String> it = temp.keys();
						while (it.hasNext()) {
							String key = it.next();
							data.put(key, temp.getString(key));
						}
						dataList.add(data);
					}

					// The first load also uses what 0, so "totalpage" sets the page count both on
					// start and on each refresh.
					if (what == 0) {
						listView.onRefreshComplete();
						listView.setPageSize(response.getInt("totalpage"));
					} else if (what == 1) {
						listView.onLoadComplete();
					}
					// The result size gets the page number just loaded, then the counter moves on;
					// e.g. after page 1 is parsed, the next onLoad asks for page 2.
					listView.setResultSize(myAdapter.getPageNum());
					myAdapter.setPageNum(myAdapter.getPageNum() + 1);
					myAdapter.setDataList(dataList);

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
		// Resetting the counter before initData makes the refresh fetch page 1 into the new list.
		myAdapter.setPageNum(1);
		initData();
	}

	public void attentOperation(final int position) {
		// The follow state is read once here, and both the type sent and the later flip use this
		// tap-time value; e.g. "1" sends type "2" and stores "0" on success.
		final String isattent = dataList.get(position).get("isattent");
		String sign = "1";
		if ("1".equals(isattent)) {
			sign = "2";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationAtten");
			json.put("userid", BraroRia.userId);
			json.put("userid2", dataList.get(position).get("userid"));
			json.put("type", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				if ("1".equals(isattent)) {
					dataList.get(position).put("isattent", "0");
					Toast.makeText(getApplicationContext(), R.string.dialogue_cancel_attent, Toast.LENGTH_SHORT).show();
				} else {
					dataList.get(position).put("isattent", "1");
					Toast.makeText(getApplicationContext(), R.string.dialogue_attent_success, Toast.LENGTH_SHORT).show();
				}
				myAdapter.setDataList(dataList);
			}

			@Override
			public void onFail(JSONObject response) {
				// On failure the row's "isattent" stays as it was.
				Toast.makeText(getApplicationContext(), R.string.prompt_operate_fail, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private AutoListView listView;
	private ZanListAdapter myAdapter;
	private String id;
	private String type;
	private List<Map<String, String>> dataList;
}
