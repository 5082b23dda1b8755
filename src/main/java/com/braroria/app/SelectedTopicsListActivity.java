/*
 * Shows two paged, pull-to-refresh lists, topics and travel notes, in a ViewPager and fills them
 * from the server one page at a time. The isTopicShow flag, set in onPageSelected, decides which
 * tab's list view, adapter and data list every click, refresh, load and request works on. The
 * adapter's page number is the page cursor: a refresh resets it to 1, each successful reply moves
 * it up by one, and a load-more requests the page it holds. A tab's first page is loaded only when
 * that tab is first selected, and onCreate selects the topics tab by hand.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braroria.app.adapter.SelectedTopicsListAdapter;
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

public class SelectedTopicsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	/**
	 * Holds the two list views in page order, topics at 0 and travel notes at 1. The pager adapter
	 * and tabTitles both index by this order.
	 */
	private ArrayList<AutoListView> mPageViews;
	private TextView textView_topics, textView_travelnote;
	String[] tabTitles;
	private AutoListView topoicListView, travelListView;
	private SelectedTopicsListAdapter adaperOfTopics;
	private SelectedTravelsListAdapter adaperOfTravelNote;
	private List<Map<String, String>> dataListOfTopics;
	private List<Map<String, String>> dataListOfTravelNote;
	/**
	 * True while page 0 is selected. Every callback reads it to choose between the topics and
	 * travel-note fields.
	 */
	private boolean isTopicShow = true;

	/**
	 * These flags are set when the tab's first page is requested and cleared if that request
	 * fails. Until then, each selection of the tab starts a fresh first-page load.
	 */
	private boolean topicsViewIsLoaded = false;
	private boolean travelNoteViewIsLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selected_topics_list);
		// Title order matches mPageViews, so getPageTitle(0) is the topics title.
		tabTitles = new String[]{getString(R.string.txt_selected_topics),
				getString(R.string.txt_selected_travelnote)};
		// 隐藏ActionBar
		getActionBar().hide();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPageViews = new ArrayList<AutoListView>();

		textView_topics = (TextView) findViewById(R.id.textView_topics);
		textView_travelnote = (TextView) findViewById(R.id.textView_travelnote);
		fixupIconStyle(this, 0);

		// Topics界面ListView
		topoicListView = (AutoListView) findViewById(R.id.selected_topics_listview);
		adaperOfTopics = new SelectedTopicsListAdapter(this, dataListOfTopics, imageLoader);
		topoicListView.setAdapter(adaperOfTopics);
		topoicListView.setOnItemClickListener(this);
		topoicListView.setOnRefreshListener(this);
		topoicListView.setOnLoadListener(this);
		mPageViews.add(topoicListView);

		// TravelNote界面ListView
		travelListView = (AutoListView) findViewById(R.id.selected_travels_listview);
		adaperOfTravelNote = new SelectedTravelsListAdapter(this, dataListOfTravelNote, imageLoader);
		travelListView.setAdapter(adaperOfTravelNote);
		travelListView.setOnItemClickListener(this);
		travelListView.setOnRefreshListener(this);
		travelListView.setOnLoadListener(this);
		mPageViews.add(travelListView);

		mPager.setAdapter(new MyPagerAdapter());
		mPager.addOnPageChangeListener(this);
		// No page change has happened yet, so the listener is called by hand to highlight the
		// topics tab and start its first load.
		onPageSelected(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isTopicShow) {
			Intent intent = new Intent(SelectedTopicsListActivity.this, SelectedDetailActivity.class);
			// The data index is the row position minus one, so the row at position 1 opens entry
			// 0. selectedType is "1" for topics and "2" for travel notes.
			intent.putExtra("id", dataListOfTopics.get(position - 1).get("id"));
			intent.putExtra("selectedType", "1");
			startActivity(intent);
		} else {
			Intent intent = new Intent(SelectedTopicsListActivity.this, SelectedDetailActivity.class);
			intent.putExtra("id", dataListOfTravelNote.get(position - 1).get("id"));
			intent.putExtra("selectedType", "2");
			startActivity(intent);
		}
	}

	/**
	 * Starts the current tab over with an empty list and requests page 1 as a refresh (type 0).
	 * onRefresh resets the adapter page number before calling this. The adapter gets the empty
	 * list at once, so no row stays on screen that onItemClick can no longer find.
	 */
	private void initData() {
		if (isTopicShow) {
			dataListOfTopics = new ArrayList<Map<String, String>>();
			adaperOfTopics.setDataList(dataListOfTopics);
			loadData(1, 0);
		} else {
			dataListOfTravelNote = new ArrayList<Map<String, String>>();
			adaperOfTravelNote.setDataList(dataListOfTravelNote);
			loadData(1, 0);
		}

	}

	/**
	 * page is the page to fetch, counted from 1. type 0 marks a refresh and type 1 a load-more.
	 * Each branch's callbacks touch only that branch's tab fields, so a reply that arrives after a
	 * tab switch still goes into its own list.
	 */
	private void loadData(int page, final int type) {
		if (isTopicShow) {
			JSONObject json = new JSONObject();
			try {
				json.put("requestCommand", "SelectedTopicsList");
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
					// The flag is set as soon as any reply arrives. If parsing fails below, onFail
					// with type 0 clears it again.
					topicsViewIsLoaded = true;
					try {
						Log.d("test", response.toString());
						JSONArray jsonArray = response.getJSONArray("data");
						// Every field of each item is read as a string, so each map has the same
						// keys as its JSON object, with all values as text.
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> mMap = new HashMap<String, String>();
							JSONObject tpMap = (JSONObject) jsonArray.get(i);
							Iterator<String> keys = tpMap.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = tpMap.getString(key);
								mMap.put(key, value);
							}
							dataListOfTopics.add(mMap);
						}
						// Only a refresh reads totalpage. A load-more keeps the page count from
						// the last refresh.
						if (type == 0) {
							topoicListView.onRefreshComplete();
							topoicListView.setPageSize(response.getInt("totalpage"));
						} else if (type == 1) {
							topoicListView.onLoadComplete();
						}
						// The result size gets the page number just loaded, before the increment.
						// Example: after a refresh pageNum is 1, so the result size becomes 1 and
						// pageNum becomes 2 for the next onLoad.
						topoicListView.setResultSize(adaperOfTopics.getPageNum());
						adaperOfTopics.setPageNum(adaperOfTopics.getPageNum() + 1);
						// Setting the grown list again lets the adapter show the appended rows.
						adaperOfTopics.setDataList(dataListOfTopics);
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is handled as a failed one.
						onFail(response);
					}

				}

				@Override
				public void onFail(JSONObject response) {
					// Only a failed refresh clears the loaded flag. A failed load-more leaves
					// pageNum unchanged, so the next onLoad asks for the same page again.
					if (type == 0) {
						topicsViewIsLoaded = false;
						topoicListView.onRefreshComplete();
					} else if (type == 1) {
						topoicListView.onLoadComplete();
					}
				}
			});
		} else {
			// Same flow as the topics branch, using the travel-note list view, adapter, data list
			// and loaded flag.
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
					travelNoteViewIsLoaded = true;
					try {
						Log.d("test", response.toString());
						JSONArray jsonArray = response.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> mMap = new HashMap<String, String>();
							JSONObject tvMap = (JSONObject) jsonArray.get(i);
							Iterator<String> keys = tvMap.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = tvMap.getString(key);
								mMap.put(key, value);
							}
							dataListOfTravelNote.add(mMap);
						}
						if (type == 0) {
							travelListView.onRefreshComplete();
							travelListView.setPageSize(response.getInt("totalpage"));
						} else if (type == 1) {
							travelListView.onLoadComplete();
						}
						travelListView.setResultSize(adaperOfTravelNote.getPageNum());
						adaperOfTravelNote.setPageNum(adaperOfTravelNote.getPageNum() + 1);
						adaperOfTravelNote.setDataList(dataListOfTravelNote);
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply is handled as a failed one.
						onFail(response);
					}

				}

				@Override
				public void onFail(JSONObject response) {
					if (type == 0) {
						travelNoteViewIsLoaded = false;
						travelListView.onRefreshComplete();
					} else if (type == 1) {
						travelListView.onLoadComplete();
					}
				}
			});
		}
	}

	@Override
	public void onLoad(AutoListView view) {
		if (isTopicShow) {
			// The adapter's page number has already been moved past the last page that loaded
			// successfully, so it names the next page to fetch.
			loadData(adaperOfTopics.getPageNum(), 1);
		} else {
			loadData(adaperOfTravelNote.getPageNum(), 1);
		}
	}

	@Override
	public void onRefresh(AutoListView view) {
		if (isTopicShow) {
			// The reset has to come before initData because the success path reads this value for
			// setResultSize and counts up from it.
			adaperOfTopics.setPageNum(1);
			initData();
		} else {
			adaperOfTravelNote.setPageNum(1);
			initData();
		}
	}

	public void clickBottomHomeIcon(View v) {
		Log.i("ClickEvent", "点击了底部Home按钮");
		final Activity activity = this;
		// A zero delay still posts the start to the main thread's queue, so it runs after the
		// click handler returns. overridePendingTransition(0, 0) switches off the transition
		// animation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, FrontPageActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}, 0);
	}

	public void clickBottomTopicIcon(View v) {
		// Only logs. This button opens no screen.
		Log.i("ClickEvent", "点击了底部Topic按钮");
	}

	public void clickBottomDestinationIcon(View v) {
		Log.i("ClickEvent", "点击了底部Dest按钮");
		final Activity activity = this;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, LocalListActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}, 0);
	}

	public void clickBottomMyPageIcon(View v) {
		Log.i("ClickEvent", "点击了底部‘我的’按钮");
		final Activity activity = this;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, MyProfileActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}, 0);
	}

	public void clickBottomTranslationIcon(View v) {
		// Unlike the other bottom buttons, this one starts the activity at once instead of posting
		// it.
		Intent intent = new Intent(SelectedTopicsListActivity.this, TransLationActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Serves the two existing list views as pages. Each page's key object is the view itself,
	 * which is why isViewFromObject compares the two by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mPageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mPageViews.get(position));
		}
	}

	public void onTopicsClick(View v) {
		// Changing the current item makes the ViewPager call onPageSelected through the registered
		// listener.
		mPager.setCurrentItem(0);
	}

	public void onTravelNoteClick(View v) {
		mPager.setCurrentItem(1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Highlights the selected tab's label and dims the other one before switching isTopicShow.
		if (position == 0) {
			textView_topics.setTextColor(Color.parseColor("#ed1c24"));
			textView_topics.setBackgroundResource(R.drawable.topics_left_focus);
			textView_travelnote.setTextColor(Color.parseColor("#ffffff"));
			textView_travelnote
					.setBackgroundResource(R.drawable.topics_right_blur);
			isTopicShow = true;
			if (!topicsViewIsLoaded) {
				// The flag is set before initData so that selecting the tab again while the
				// request is pending does not start a second first-page load.
				topicsViewIsLoaded = true;
				initData();
			}
		} else {
			textView_travelnote.setTextColor(Color.parseColor("#ed1c24"));
			textView_travelnote
					.setBackgroundResource(R.drawable.topics_right_focus);
			textView_topics.setTextColor(Color.parseColor("#ffffff"));
			textView_topics.setBackgroundResource(R.drawable.topics_left_blur);
			isTopicShow = false;
			if (!travelNoteViewIsLoaded) {
				travelNoteViewIsLoaded = true;
				initData();
			}

		}
	}
}
