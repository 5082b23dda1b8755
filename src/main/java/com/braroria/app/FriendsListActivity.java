/*
 * Shows a paged list of the users a target user follows, or of that user's followers, as chosen by
 * the listType extra. onCreate picks the adapter and the title, wires the AutoListView's
 * pull-to-refresh and load-more callbacks, and requests page one. Each reply appends its rows to
 * dataList, tells the list which refresh or load has finished, and moves the adapter's page number
 * on. onLoad then uses that number as the next page to fetch.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.adapter.FriendsListAdapter;
import com.braroria.app.adapter.MyFansListAdapter;
import com.braroria.app.adapter.base.AutoListBaseAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	public static String TAG = FriendsListActivity.class.getSimpleName();

	private Context context;
	private ImageView sakura_chann;
	private TextView sakura_chann_words;

	private AutoListBaseAdapter adapter;
	private AutoListView bestfriendslist;

	// 存储数据的数组列表
	private List<JSONObject> dataList;

	// 关注还是粉丝
	private String listType;

	// 传过来的用户ID
	private String targetUserId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_friends_list);
		mBtnFn.setVisibility(View.INVISIBLE);

		listType = getIntent().getStringExtra("listType"); // 关注列表还是粉丝列表
		targetUserId = getIntent().getStringExtra("targetUserId");

		dataList = new ArrayList<JSONObject>();

		// "0" selects the follow list; any other value, including null, gives the follower list.
		if ("0".equals(listType)) {
			mAppTitle.setText("关注");

			adapter = new FriendsListAdapter(this, dataList,
					ImageLoader.getInstance());
		} else {
			mAppTitle.setText("粉丝");

			// Only the current user's own follower list uses MyFansListAdapter.
			if (BraroRia.userId.equals(targetUserId)) {
				adapter = new MyFansListAdapter(this, dataList,
						ImageLoader.getInstance());
			} else {
				adapter = new FriendsListAdapter(this, dataList,
						ImageLoader.getInstance());
			}
		}

		context = this;
		sakura_chann = (ImageView) findViewById(R.id.sakura_chann);
		sakura_chann_words = (TextView) findViewById(R.id.sakura_chann_words);

		bestfriendslist = (AutoListView) findViewById(R.id.bestfriendslist);
		bestfriendslist.setAdapter(adapter);

		bestfriendslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are read at position - 1, so the list's first position is not a data row.
				String _id = ((JSONObject) adapter.getItem(position - 1))
						.optString("userid");
				Intent intent = null;
				// Tapping yourself opens your own profile screen instead of the public profile.
				if (BraroRia.userId.equals(_id)) {
					intent = new Intent(context, MyProfileActivity.class);
				} else {
					intent = new Intent(context, UserProfileActivity.class);
				}
				intent.putExtra("targetUserId", _id);
				startActivity(intent);
			}
		});
		bestfriendslist.setOnRefreshListener(this);
		bestfriendslist.setOnLoadListener(this);

		doSearchFriendsList(1, 0);
	}

	public void back(View v) {
		super.onBackPressed();
	}

	public void cancels(View v) {
		super.onBackPressed();
	}

	// type：0为刷新，1为加载更多
	public void doSearchFriendsList(int page, final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		if ("0".equals(listType)) {
			map.put("requestCommand", "MyAttenList");
		} else {
			map.put("requestCommand", "MyFansList");
		}
		map.put("userid", BraroRia.userId);
		map.put("userid2", targetUserId);
		// Asks for pages of 50 users; userid is the viewer and userid2 is the user whose list is
		// shown.
		map.put("index", String.valueOf(50));
		map.put("page", String.valueOf(page));

		CallApi.callApi(map, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.optJSONArray("data");
					// An absent or empty data array, on a refresh or on a load, hides the list and
					// shows the placeholder image and text.
					if (jsonArray == null || jsonArray.length() == 0) {
						// 没有数据时显示提示
						bestfriendslist.setVisibility(View.GONE);
						sakura_chann_words.setVisibility(View.VISIBLE);
						sakura_chann.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							dataList.add(object);
						}
						if (type == 0) {
							bestfriendslist.onRefreshComplete();
							// The total page count is taken only on a refresh.
							bestfriendslist.setPageSize(response.getInt("totalpage")); // 获取总的页数
						} else if (type == 1) {
							bestfriendslist.onLoadComplete();
						}
						// The page just loaded is passed before the counter moves on: after page 1
						// the result size is 1 and the next page is 2.
						bestfriendslist.setResultSize(adapter.getPageNum());
						adapter.setPageNum(adapter.getPageNum() + 1);
						adapter.setDataList(dataList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply ends the refresh or load as a reply does.
					if (type == 0) {
						bestfriendslist.onRefreshComplete();
					} else if (type == 1) {
						bestfriendslist.onLoadComplete();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh(AutoListView view) {
		// A new list replaces the old rows; the adapter receives it through setDataList once page
		// one arrives.
		dataList = new ArrayList<JSONObject>();
		adapter.setPageNum(1);
		doSearchFriendsList(1, 0);
	}

	@Override
	public void onLoad(AutoListView view) {
		doSearchFriendsList(adapter.getPageNum(), 1);
	}

}
