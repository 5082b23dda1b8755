/*
 * Shows a merchant's pictures in a multi-column list with pull-to-refresh and paged loading; the
 * merchant id and the title come from the launching intent. loadData requests one page with
 * "GetMerchantPic" and copies each returned object's fields, as strings, into maps appended to
 * dataList. It then moves the adapter's page number to the next page. onLoadMore asks for that
 * page only while it does not exceed totalPage, and refresh starts a fresh list from page 1.
 * Tapping an item opens the image viewer with every loaded picture URL and the tapped position.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.app.adapter.PictureGalleryAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.image.ImageDetailActivity;
import com.braroria.app.common.view.CustomSwipeRefreshLayout;
import com.braroria.app.common.view.PinterestLikeAdapterView.MultiColumnListView;
import com.braroria.app.common.view.PinterestLikeAdapterView.internal.PLA_AdapterView;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureGalleryActivity extends BaseActivity implements
		MultiColumnListView.OnLoadMoreListener,
		PLA_AdapterView.OnItemClickListener{

	private CustomSwipeRefreshLayout mCustomSwipeRefreshLayout;
	private MultiColumnListView mMultiColumnListView;
	private PictureGalleryAdapter myAdapter;
	private List<Map<String, String>> dataList;
	private ImageView sakura_chann;
	private TextView sakura_chann_words;

	private String id;
	/**
	 * Taken from the last non-empty response's totalpage. Until one arrives it stays 0, so onLoad
	 * does nothing before the first page succeeds.
	 */
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_gallery);
		mBtnFn.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		mAppTitle.setText(intent.getStringExtra("title"));
		mCustomSwipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.main_pull_refresh_view);
		mMultiColumnListView = (MultiColumnListView) findViewById(R.id.multi_view);
		final View header = getLayoutInflater().inflate(R.layout.refresh_header, null);
		final TextView textView = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		final ImageView imageView = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		final ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		mCustomSwipeRefreshLayout.setHeaderView(header);
		mCustomSwipeRefreshLayout.setOnPullRefreshListener(new CustomSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onRefresh() {
				// Hides the pull hint and shows the spinner, then starts the reload. The spinner
				// and refreshing state are cleared after a fixed 500 ms whether or not the
				// response has arrived.
				header.findViewById(R.id.pull_refresh_ll).setVisibility(
						View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				refreshData();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mCustomSwipeRefreshLayout.setRefreshing(false);
						progressBar.setVisibility(View.GONE);
					}
				}, 500);
			}

			@Override
			public void onPullDistance(int distance) {
			}

			@Override
			public void onPullEnable(boolean enable) {
				header.findViewById(R.id.pull_refresh_ll).setVisibility(
						View.VISIBLE);
				// Switches the hint between the release text and the pull text, and turns the
				// arrow 180 degrees while a release would trigger a refresh.
				textView.setText(enable ? "松开刷新" : "下拉刷新");
				imageView.setRotation(enable ? 180 : 0);
			}
		});
		// dataList is not created until initData below, so the adapter only gets a real list
		// through setDataList when the first page arrives.
		myAdapter = new PictureGalleryAdapter(this, dataList);
		mMultiColumnListView.setAdapter(myAdapter);

		sakura_chann = (ImageView) findViewById(R.id.sakura_chann);
		sakura_chann_words = (TextView) findViewById(R.id.sakura_chann_words);

		// Must run after myAdapter is assigned, because loadData calls myAdapter.setPageNum
		// straight away.
		initData();
		mMultiColumnListView.setOnItemClickListener(this);
		mMultiColumnListView.setOnLoadMoreListener(this);
		
	}

	private void initData() {
		dataList = new ArrayList<Map<String, String>>();
		loadData(1);
	}

	private void loadData(final int page) {
		// The page is set before the request, and on success it is set to page + 1. After page 1
		// loads, pageNum is 2, and onLoad fetches page 2 only if 2 <= totalPage.
		myAdapter.setPageNum(page);

		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "GetMerchantPic");
			json.put("merchantid", this.id);
			json.put("index", 10);
			json.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.d("test",response.toString());
				try {
					// Any empty page, including a later one reached by load-more, hides the whole
					// list and shows the placeholder image and text. A missing data key throws and
					// is only logged.
					JSONArray jsonArray = response.getJSONArray("data");
					if (jsonArray != null && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> data = new HashMap<String, String>();
							JSONObject temp = (JSONObject) jsonArray.get(i);
							Iterator<String> it = temp.keys();
							while (it.hasNext()) {
								String key = it.next();
								// getString turns every value, numbers included, into a string, so
								// the maps hold only strings.
								data.put(key, temp.getString(key));
							}
							dataList.add(data);
						}
						totalPage = response.getInt("totalpage");
						myAdapter.setPageNum(page + 1);
						myAdapter.setDataList(dataList);
						myAdapter.notifyDataSetChanged();
						// The list's load-more state is completed only on this non-empty path.
						mMultiColumnListView.onLoadMoreComplete();
					} else {
						mCustomSwipeRefreshLayout.setVisibility(View.GONE);
						sakura_chann_words.setVisibility(View.VISIBLE);
						sakura_chann.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onLoad() {
		if (myAdapter.getPageNum() <= totalPage) {
			loadData(myAdapter.getPageNum());
		}
	}

	public void refreshData() {
		// The adapter keeps showing the old list until the page-1 response calls setDataList.
		// Meanwhile onItemClick reads this new, empty list.
		dataList = new ArrayList<Map<String, String>>();
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// The array is built in dataList order, so position indexes it directly. An entry without
		// a "pic" key yields null at its slot.
		String[] pathArray = new String[dataList.size()];
		int cnt = 0;
		for (Map<String, String> data : dataList) {
			pathArray[cnt++] = data.get("pic");
		}
		Intent intent = new Intent(this,ImageDetailActivity.class);
		intent.putExtra("IMAGE_URL_ARRAY",pathArray);
		intent.putExtra("IMAGE_POSITION", position);
		startActivity(intent);
	}
}
