/*
 * Shows the current user's list from GetCollectionList in pages, with the "type" extra ("0", "1"
 * or "2") setting both the title and the request type. Refresh resets the adapter's page to 1 and
 * starts a new list; load-more asks for the adapter's current page. Each successful response
 * appends its items, updates count and advances the page. A tap opens a detail screen chosen by
 * the item's bytype, and a long press confirms and then deletes the item on the server. goBack
 * returns count and the type to the caller.
 */
package com.braroria.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.CollectionListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Gives the caller the number of items held now, net of deletions, together with the page
	 * type.
	 */
	@Override
	public void goBack(View view) {
		Intent intent = new Intent();
		intent.putExtra("count", count);
		intent.putExtra("type", pageType);
		setResult(RESULT_OK, intent);
		finish();
	}

	private AutoListView listView;
	private CollectionListAdapter myAdapter;
	private List<JSONObject> dataList;
	/**
	 * Set to dataList's size after each load and decreased by one for each deletion.
	 */
	private int count;
	private ImageView sakura_chann;
	private TextView sakura_chann_words;
	private String pageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_list);
		mBtnFn.setVisibility(View.INVISIBLE);

		sakura_chann = (ImageView) findViewById(R.id.sakura_chann);
		sakura_chann_words = (TextView) findViewById(R.id.sakura_chann_words);
		// 收藏列表，在做详细宣传的时候，被详细宣传的，被评价的
		pageType = getIntent().getStringExtra("type");
	// A type other than "0", "1" or "2" leaves the title unchanged.
	if("0".equals(pageType))
	{mAppTitle.setText(R.string.txt_collection);}
	else if("1".equals(pageType))
	{mAppTitle.setText(R.string.txt_isbeing);}
	else if("2".equals(pageType))
	{mAppTitle.setText(R.string.txt_isbeen);}
		listView = (AutoListView) findViewById(R.id.collection_list);
		// dataList is still null here; the adapter gets the list through setDataList after the
		// first response.
		myAdapter = new CollectionListAdapter(this, dataList,
				imageLoader, pageType);
		listView.setAdapter(myAdapter);

		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		initData();
	}

	/**
	 * A new list means a refresh drops all earlier items; it loads page 1 as a refresh.
	 */
	private void initData() {
		dataList = new ArrayList<JSONObject>();
		loadData(1, 0);
	}

	@Override
	public void onLoad(AutoListView view) {
		// The adapter's page number is the next page to fetch, because each successful load
		// increments it.
		loadData((myAdapter.getPageNum()), 1);
	}

	@Override
	public void onRefresh(AutoListView view) {
		// With the page reset to 1, the next successful load moves it to 2.
		myAdapter.setPageNum(1);
		initData();
	}

	// 分页; type 0 = refresh, 1 = load more
	private void loadData(final int page, final int type) {

		HashMap<String, String> params = new HashMap<>();
		params.put("requestCommand", "GetCollectionList");
		params.put("userid", BraroRia.userId);
		params.put("type", pageType);
		params.put("index", String.valueOf(10));
		params.put("page", String.valueOf(page));
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				JSONArray jsonArray;
				try {
					jsonArray = jsonObject.getJSONArray("data");

					// The empty-state image and text appear only when the response has no items
					// and nothing has been loaded yet.
					if ((jsonArray == null || jsonArray.length() == 0) && dataList.isEmpty()) {
						listView.setVisibility(View.GONE);
						sakura_chann_words.setVisibility(View.VISIBLE);
						sakura_chann.setVisibility(View.VISIBLE);

						return;
					}

					if (type == 0) {
						listView.onRefreshComplete();
						// A missing "totalpage" throws a JSONException, which the catch below
						// handles, so that page adds no items.
						listView.setPageSize(jsonObject.getInt("totalpage"));
					} else if (type == 1) {
						listView.onLoadComplete();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = (JSONObject) jsonArray.get(i);
						dataList.add(item);
					}
					count = dataList.size();

					// The page just loaded is passed before the increment. After the first
					// refresh, for example, the result size is 1 and the next fetch is page 2.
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
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Adapter positions are one higher than dataList indices, so one is subtracted.
		JSONObject item = dataList.get(position - 1);

		// In type "0", bytype "2" and "3" open SelectedDetailActivity with selectedType "1" or
		// "2"; other page types open LocalActivity with type "1" or "2".
		if ("0".equals(pageType))
		{

			if ("2".equals(item.optString("bytype")))
			{

				Intent intent = new Intent(this, SelectedDetailActivity.class);
				intent.putExtra("id", item.optString("byid"));
				intent.putExtra("selectedType", "1");
				startActivity(intent);

			} else if ("3".equals(item.optString("bytype"))){

				Intent intent = new Intent(this, SelectedDetailActivity.class);
				intent.putExtra("id", item.optString("byid"));
				intent.putExtra("selectedType", "2");
				startActivity(intent);
			}
		} else  {
				if ("2".equals(item.optString("bytype"))){
				
				Intent intent = new Intent(this,LocalActivity.class);
				intent.putExtra("id", item.optString("byid"));
				intent.putExtra("type", "1");
				startActivity(intent);

			} else if ("3".equals(item.optString("bytype"))){

				Intent intent = new Intent(this, LocalActivity.class);
				intent.putExtra("id", item.optString("byid"));
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		} 
		// bytype "1" opens the merchant screen for every page type; any other bytype opens
		// nothing.
		if ("1".equals(item.optString("bytype")))
		{
			Intent intent = new Intent(this, MerchantInfoActivity.class);
			intent.putExtra("id", item.optString("byid"));
			startActivity(intent);

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			final int position, long id) {

		new AlertDialog.Builder(this)
				.setMessage("是否删除？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								deleteCollection(position - 1);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).setCancelable(true).create().show();

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	// 删除收藏
	private void deleteCollection(final int position) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestCommand", "DeleteCollection");
		params.put("userid", BraroRia.userId);
		// The server deletes by the item's own "id", not by "byid".
		params.put("id", dataList.get(position).optString("id"));
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// 删除成功
				
				Toast.makeText(getApplicationContext(), jsonObject.optString("message"),
						Toast.LENGTH_SHORT).show();
				
				// The item is removed locally only after the server reports success, using the
				// index captured at the long press.
				dataList.remove(position);
				count -= 1;
				myAdapter.notifyDataSetChanged();
				if (dataList.size() == 0) {
					// Once the last item is deleted, the list footer is updated; the empty-state
					// image is not shown here.
					listView.setFooterAfterDataAllDeleted();
				}
			}

			@Override
			public void onFail(JSONObject jsonObject) {
				Toast.makeText(getApplicationContext(), jsonObject.optString("message"),
						Toast.LENGTH_SHORT).show();
			}

		});
	}

}
