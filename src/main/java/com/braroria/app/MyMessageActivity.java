/*
 * Shows four paged lists as tabs on one screen: tapping a tab header restyles the headers, hides
 * the other three lists and shows its own. Each tab has a JSONObject list that its adapter shows,
 * a loaded flag and a load method that sends a request through CallApi and appends the reply's
 * data array to that list. The adapter keeps the next page number: pull-to-refresh resets it to 1
 * and swaps in an empty list, load-more requests the stored page, and each successful reply moves
 * it up by one. Item clicks open other activities chosen from fields of the tapped row, and long
 * presses on three of the lists confirm and then send a delete request.
 */
package com.braroria.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.MyCommentListAdapter;
import com.braroria.app.adapter.MyMessageListAdapter;
import com.braroria.app.adapter.MyNotificationListAdapter;
import com.braroria.app.adapter.MyTrendsListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.AutoListView;
import com.braroria.app.util.CallApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click, long-click, refresh and load listener for all four lists, so each
 * callback tells them apart by the parent's view id or by comparing the AutoListView it receives.
 */
public class MyMessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemLongClickListener {

	private AutoListView myMessageListView;
	private AutoListView myCommentListView;
	private AutoListView myNotificationListView;
	private AutoListView myTrendsListView;
	
	/**
	 * Tab headers; each tab click method restyles all four of them.
	 */
	TextView message;
	TextView comment;
	TextView notification;
	TextView trends;
	
	/**
	 * Each data list is the same object its adapter shows. Loads append to it, and onRefresh
	 * replaces the field and the adapter's list together, so the click handlers index the rows the
	 * adapter displays.
	 */
	private List<JSONObject> dataListOfMessage;
	private MyMessageListAdapter messageAdaper;

	private List<JSONObject> dataListOfComment;
	private MyCommentListAdapter commentAdapter;

	private List<JSONObject> dataListOfNotification;
	private MyNotificationListAdapter notificationAdapter;

	private List<JSONObject> dataListOfTrend;
	private MyTrendsListAdapter trendsAdapter;
	
	/**
	 * True from the moment a tab's first-page request is sent; a failed first-page or refresh
	 * reply sets it back to false so the next tab click asks again.
	 */
	private boolean messageViewIsLoaded = false;
	private boolean commentViewIsLoaded = false;
	private boolean notificationViewIsLoaded = false;
	private boolean trendsViewIsLoaded = false;
	
	/**
	 * One progress view for all four tabs: every load shows it when sending and any reply, success
	 * or failure, hides it, so with two loads in flight the first reply hides it.
	 */
	private View progressContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		mBtnFn.setVisibility(View.INVISIBLE);

		dataListOfMessage = new ArrayList<JSONObject>();
		dataListOfComment = new ArrayList<JSONObject>();
		dataListOfNotification = new ArrayList<JSONObject>();
		dataListOfTrend = new ArrayList<JSONObject>();
		
		message = (TextView)this.findViewById(R.id.textView_my_private_msg);
		comment = (TextView)this.findViewById(R.id.textView_my_comment);
		notification = (TextView)this.findViewById(R.id.textView_my_notification);
		trends = (TextView)this.findViewById(R.id.textView_my_trends);
		
		progressContainer = findViewById(R.id.progressContainer);
		
		// Shown before the first request so the empty, invisible lists are not the only thing on
		// screen.
		progressContainer.setVisibility(View.VISIBLE);
		
		myMessageListView = (AutoListView) findViewById(R.id.my_private_msg);
		messageAdaper = new MyMessageListAdapter(this, dataListOfMessage, imageLoader);
		myMessageListView.setAdapter(messageAdaper);
		// Every list starts invisible; a successful load makes its own list visible.
		myMessageListView.setVisibility(View.INVISIBLE);
		myMessageListView.setOnRefreshListener(this);
		myMessageListView.setOnLoadListener(this);
		myMessageListView.setOnItemClickListener(this);
		myMessageListView.setOnItemLongClickListener(this);
		// Only this tab loads at start; the other three load on the first tap of their header.
		// Page 1 with type 0 goes down the refresh path, so the list's page count is taken from
		// this reply.
		loadMessageData(1, 0);

		myCommentListView = (AutoListView) findViewById(R.id.my_comment);
		commentAdapter = new MyCommentListAdapter(this, dataListOfComment, imageLoader);
		myCommentListView.setAdapter(commentAdapter);
		myCommentListView.setVisibility(View.INVISIBLE);
		myCommentListView.setOnRefreshListener(this);
		myCommentListView.setOnLoadListener(this);
		myCommentListView.setOnItemClickListener(this);
		myCommentListView.setOnItemLongClickListener(this);
		
		myNotificationListView = (AutoListView) findViewById(R.id.my_notification);
		notificationAdapter = new MyNotificationListAdapter(this, dataListOfNotification);
		myNotificationListView.setAdapter(notificationAdapter);
		myNotificationListView.setVisibility(View.INVISIBLE);
		myNotificationListView.setOnRefreshListener(this);
		myNotificationListView.setOnLoadListener(this);
		myNotificationListView.setOnItemClickListener(this);
		myNotificationListView.setOnItemLongClickListener(this);
		
		// The trends list gets no long-click listener, so its rows offer no delete dialog and
		// onItemLongClick has no case for it.
		myTrendsListView = (AutoListView) findViewById(R.id.my_trend);
		trendsAdapter = new MyTrendsListAdapter(this, dataListOfTrend, imageLoader);
		myTrendsListView.setAdapter(trendsAdapter);
		myTrendsListView.setVisibility(View.INVISIBLE);
		myTrendsListView.setOnRefreshListener(this);
		myTrendsListView.setOnLoadListener(this);
		myTrendsListView.setOnItemClickListener(this);
	}

	public void onMessageClick(View v){
		// The picked header gets white text and a focus background; the other three get black text
		// and blur backgrounds, with left, middle and right variants matching their place.
		message.setTextColor(Color.parseColor("#ffffff"));
		message.setBackgroundResource(R.drawable.myfriends_left_focus);
		comment.setTextColor(Color.parseColor("#000000"));
		comment.setBackgroundResource(R.drawable.mymessage_middle_blur);
		notification.setTextColor(Color.parseColor("#000000"));
		notification.setBackgroundResource(R.drawable.mymessage_middle_blur);
		trends.setTextColor(Color.parseColor("#000000"));
		trends.setBackgroundResource(R.drawable.myfriends_right_blur);
		
		// The other lists are hidden before the data check, so only the picked list can end up
		// visible from this click.
		myCommentListView.setVisibility(View.INVISIBLE);
		myNotificationListView.setVisibility(View.INVISIBLE);
		myTrendsListView.setVisibility(View.INVISIBLE);
		
		// A tab fetches its data only once; a first load that failed is fetched again. Later updates
		// come from pull-to-refresh or load-more.
		if (!messageViewIsLoaded) {
			loadMessageData(1, 0);
		}

		myMessageListView.setVisibility(View.VISIBLE);
	}
	
	public void onCommentClick(View v){
		message.setTextColor(Color.parseColor("#000000"));
		message.setBackgroundResource(R.drawable.myfriends_left_blur);
		comment.setTextColor(Color.parseColor("#ffffff"));
		comment.setBackgroundResource(R.drawable.mymessage_middle_focus);
		notification.setTextColor(Color.parseColor("#000000"));
		notification.setBackgroundResource(R.drawable.mymessage_middle_blur);
		trends.setTextColor(Color.parseColor("#000000"));
		trends.setBackgroundResource(R.drawable.myfriends_right_blur);
		
		myMessageListView.setVisibility(View.INVISIBLE);
		myNotificationListView.setVisibility(View.INVISIBLE);
		myTrendsListView.setVisibility(View.INVISIBLE);
		
		if (!commentViewIsLoaded) {
			loadCommentData(1, 0);
		}
		
		myCommentListView.setVisibility(View.VISIBLE);
	}
	
	public void onNotificationClick(View v){
		message.setTextColor(Color.parseColor("#000000"));
		message.setBackgroundResource(R.drawable.myfriends_left_blur);
		comment.setTextColor(Color.parseColor("#000000"));
		comment.setBackgroundResource(R.drawable.mymessage_middle_blur);
		notification.setTextColor(Color.parseColor("#ffffff"));
		notification.setBackgroundResource(R.drawable.mymessage_middle_focus);
		trends.setTextColor(Color.parseColor("#000000"));
		trends.setBackgroundResource(R.drawable.myfriends_right_blur);
		
		myMessageListView.setVisibility(View.INVISIBLE);
		myCommentListView.setVisibility(View.INVISIBLE);
		myTrendsListView.setVisibility(View.INVISIBLE);
		
		if (!notificationViewIsLoaded) {
			loadNotificationData(1, 0);
		}
		
		myNotificationListView.setVisibility(View.VISIBLE);
	}
	
	public void onTrendsClick(View v){
		message.setTextColor(Color.parseColor("#000000"));
		message.setBackgroundResource(R.drawable.myfriends_left_blur);
		comment.setTextColor(Color.parseColor("#000000"));
		comment.setBackgroundResource(R.drawable.mymessage_middle_blur);
		notification.setTextColor(Color.parseColor("#000000"));
		notification.setBackgroundResource(R.drawable.mymessage_middle_blur);
		trends.setTextColor(Color.parseColor("#ffffff"));
		trends.setBackgroundResource(R.drawable.myfriends_right_focus);
		
		myMessageListView.setVisibility(View.INVISIBLE);
		myCommentListView.setVisibility(View.INVISIBLE);
		myNotificationListView.setVisibility(View.INVISIBLE);
		
		if (!trendsViewIsLoaded) {
			loadTrendsData(1,0);
		}
		
		myTrendsListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// Every case reads its data list at position - 1, so list position p maps to data index p
		// - 1; a tap at position 0 would call get(-1).
		switch (parent.getId()) {
		case R.id.my_private_msg:
			// Passes the row's userid under the key targetUserId.
			Intent privateMessageIntent = new Intent(this, PrivateMessageActivity.class);
			privateMessageIntent.putExtra("targetUserId",
					dataListOfMessage.get(position - 1)
							.optString("userid"));
			startActivity(privateMessageIntent);
			break;
			
		case R.id.my_comment:
			
			// The item labels come from a string array resource, and the handler tests only
			// whether the first item (index 0) was picked; any other item opens the reply screen.
			new AlertDialog.Builder(this).setItems(
					getResources().getStringArray(R.array.click_content_list),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// The row is read when an item is picked, from whatever list the
								// field holds then.
								JSONObject data = dataListOfComment.get(position - 1);
								// bytype picks the target: one value sends type "1", two others
								// send type "2" to the same activity, and a third value chooses by
								// bysecondtype between two list activities. A bytype or
								// bysecondtype that matches none of these opens nothing.
								if ("相册".equals(data.optString("bytype"))){
									Intent intent = new Intent(getApplicationContext(), FriendsCommentActivity.class);
									intent.putExtra("id", data.optString("byid"));
									intent.putExtra("type", "1");
									startActivity(intent);
								} else if ("想去".equals(data.optString("bytype")) || "去过".equals(data.optString("bytype"))) {
									Intent intent = new Intent(getApplicationContext(), FriendsCommentActivity.class);
									intent.putExtra("id", data.optString("byid"));
									intent.putExtra("type", "2");
									startActivity(intent);
								}else if("评论".equals(data.optString("bytype"))) {
										if ("专题".equals(data.optString("bysecondtype"))){
											Intent intent = new Intent(getApplicationContext(), TopicsCommentListActivity.class);
											intent.putExtra("id", data.optString("byid"));
											startActivity(intent);
										}else if ("游记".equals(data.optString("bysecondtype"))){
											Intent intent = new Intent(getApplicationContext(), TravelsCommentListActivity.class);
											intent.putExtra("id", data.optString("byid"));
											startActivity(intent);
									}
								}
								
							} else {
								// Replies target the comment's own id, not the byid of what it
								// refers to.
								Intent intent = new Intent(getApplicationContext(), ReplyCommentActivity.class);
								intent.putExtra("id", dataListOfComment.get(position - 1).optString("id"));
								startActivity(intent);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(true).create().show();
			
			break;
			
		case R.id.my_notification:
			// The notification's title and content go to OuterLinkActivity as extras; nothing else
			// from the row is passed.
			Intent notificationIntent = new Intent(getApplicationContext(), OuterLinkActivity.class);
			notificationIntent.putExtra("content",
					dataListOfNotification.get(position - 1)
							.optString("content"));
			notificationIntent.putExtra("title",
					dataListOfNotification.get(position - 1)
							.optString("title"));
			startActivity(notificationIntent);
			break;

		case R.id.my_trend:
			JSONObject object = dataListOfTrend.get(position-1);
			String bytype = object.optString("bytype");
			// optString gives an empty string for a missing key, and a literal "null" value is
			// also skipped, so such a trend row does nothing on tap.
			if (bytype != null && !bytype.isEmpty() && !"null".equals(bytype)) {
				Intent trendIntent = new Intent(getApplicationContext(), FriendsCommentActivity.class);
				// The same type rule as the comment tab: one bytype value gives "1", any other
				// non-empty value gives "2".
				if("相册".equals(object.optString("bytype"))){
					trendIntent.putExtra("type", "1");
				} else {
					trendIntent.putExtra("type", "2");
				}
				trendIntent.putExtra("id", object.optString("byid"));
				startActivity(trendIntent);
			}
			break;
		}
	}

	@Override
	public void onLoad(AutoListView listView) {
		// The checks are separate ifs, not else-ifs; only one can match because each compares
		// against a different list.
		if (listView.equals(myMessageListView)) {
			// The adapter's page number is already one past the last page loaded, so this requests
			// the next page; type 1 ends the footer load instead of the refresh.
			loadMessageData(messageAdaper.getPageNum(), 1);
		}
		if (listView.equals(myCommentListView)) {
			loadCommentData(commentAdapter.getPageNum(), 1);
		}
		if (listView.equals(myNotificationListView)) {
			loadNotificationData(notificationAdapter.getPageNum(), 1);
		}
		if(listView.equals(myTrendsListView)){
			loadTrendsData(trendsAdapter.getPageNum(), 1);
		}
	}

	@Override
	public void onRefresh(AutoListView listView) {
		if (listView.equals(myMessageListView)) {
			// Reset before the request so the success handler records result size 1 and moves the
			// page number to 2.
			messageAdaper.setPageNum(1);
			// The adapter gets the new list at once, so no row stays on screen that the click
			// handlers can no longer find. This applies to all four tabs.
			dataListOfMessage = new ArrayList<JSONObject>();
			messageAdaper.setDataList(dataListOfMessage);
			loadMessageData(1, 0);
		}
		if (listView.equals(myCommentListView)) {
			commentAdapter.setPageNum(1);
			dataListOfComment = new ArrayList<JSONObject>();
			commentAdapter.setDataList(dataListOfComment);
			loadCommentData(1, 0);
		}
		if (listView.equals(myNotificationListView)) {
			notificationAdapter.setPageNum(1);
			dataListOfNotification = new ArrayList<JSONObject>();
			notificationAdapter.setDataList(dataListOfNotification);
			loadNotificationData(1, 0);
		}
		if(listView.equals(myTrendsListView)){
			trendsAdapter.setPageNum(1);
			dataListOfTrend = new ArrayList<JSONObject>();
			trendsAdapter.setDataList(dataListOfTrend);
			loadTrendsData(1, 0);
		}
	}

	/**
	 * Requests one page for the first tab. type 0 is a first load or refresh: it ends the refresh
	 * state and takes the page count from totalpage. type 1 is load-more and ends the load state.
	 * Example: after a refresh, page 1 succeeds, result size becomes 1 and the page number 2; the
	 * next onLoad asks for page 2, which sets result size 2 and page number 3.
	 */
	public void loadMessageData(int page, final int type) {
		progressContainer.setVisibility(View.VISIBLE);
		// Set before the reply, so tapping the tab again while the request is pending does not
		// send a second one.
		messageViewIsLoaded = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "MyPrivateMessage");
		map.put("userid", BraroRia.userId);
		// A fixed 10 under the key index, sent with every page request of all four tabs.
		map.put("index", String.valueOf(10));
		map.put("page", String.valueOf(page));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// The loaded flag is already set when the request is sent. If getJSONArray
					// throws, nothing below runs: the catch ends the refresh or load, and after a
					// failed first page the next tab click requests page 1 again.
					messageViewIsLoaded = true;
					progressContainer.setVisibility(View.INVISIBLE);
					if (type == 0) {
						myMessageListView.onRefreshComplete();
						// Only the refresh path sets the page count; load-more keeps the one from
						// the last first-page reply.
						myMessageListView.setPageSize(response.getInt("totalpage"));
					} else if (type == 1) {
						myMessageListView.onLoadComplete();
					}
					// Rows go into the list the field holds when the reply arrives, which after a
					// refresh is the new empty list.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						dataListOfMessage.add(object);
					}
					// The list gets the page number just loaded, then the adapter is moved one
					// page ahead for the next onLoad.
					myMessageListView.setResultSize(messageAdaper.getPageNum());
					messageAdaper.setPageNum(messageAdaper.getPageNum() + 1);
					// Handing the list back to the adapter is what makes the appended rows show.
					messageAdaper.setDataList(dataListOfMessage);
					myMessageListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is handled as a failed one.
					onFail(response);
				}
			}
			
			@Override
			public void onFail(JSONObject response) {
				// A failed load-more leaves the page number unchanged, so the next onLoad asks for
				// the same page again.
				progressContainer.setVisibility(View.INVISIBLE);
				if (type == 0) {
					// Only a failed first page or refresh clears the flag; the data list is left
					// as it was.
					messageViewIsLoaded = false;
					myMessageListView.onRefreshComplete();
				} else if (type == 1) {
					myMessageListView.onLoadComplete();
				}
			}
			
		});
	}
	

	/**
	 * Works like loadMessageData for the comment tab, with its own command, list, adapter and
	 * flag.
	 */
	public void loadCommentData(int page, final int type) {
		progressContainer.setVisibility(View.VISIBLE);
		commentViewIsLoaded = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "MyCommentMessage");
		map.put("userid", BraroRia.userId);
		map.put("index", String.valueOf(10));
		map.put("page", String.valueOf(page));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					commentViewIsLoaded = true;
					progressContainer.setVisibility(View.INVISIBLE);
					if (type == 0) {
						myCommentListView.onRefreshComplete();
						myCommentListView.setPageSize(response.getInt("totalpage"));
					} else if (type == 1) {
						myCommentListView.onLoadComplete();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						dataListOfComment.add(object);
					}
					myCommentListView.setResultSize(commentAdapter.getPageNum());
					commentAdapter.setPageNum(commentAdapter.getPageNum() + 1);
					commentAdapter.setDataList(dataListOfComment);
					myCommentListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is handled as a failed one.
					onFail(response);
				}
			}
			
			@Override
			public void onFail(JSONObject response) {
				progressContainer.setVisibility(View.INVISIBLE);
				if (type == 0) {
					commentViewIsLoaded = false;
					myCommentListView.onRefreshComplete();
				} else if (type == 1) {
					myCommentListView.onLoadComplete();
				}
			}
		});
	}

	/**
	 * Works like loadMessageData for the notification tab, with its own command, list, adapter and
	 * flag.
	 */
	public void loadNotificationData(int page, final int type) {
		progressContainer.setVisibility(View.VISIBLE);
		notificationViewIsLoaded = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "MySysMessage");
		map.put("userid", BraroRia.userId);
		map.put("index", String.valueOf(10));
		map.put("page", String.valueOf(page));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					notificationViewIsLoaded =true;
					progressContainer.setVisibility(View.INVISIBLE);
					if (type == 0) {
						myNotificationListView.onRefreshComplete();
						myNotificationListView.setPageSize(response.getInt("totalpage"));
					} else if (type == 1) {
						myNotificationListView.onLoadComplete();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						dataListOfNotification.add(object);
					}
					myNotificationListView.setResultSize(notificationAdapter.getPageNum());
					notificationAdapter.setPageNum(notificationAdapter.getPageNum() + 1);
					notificationAdapter.setDataList(dataListOfNotification);
					myNotificationListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is handled as a failed one.
					onFail(response);
				}
			}
			
			@Override
			public void onFail(JSONObject response) {
				progressContainer.setVisibility(View.INVISIBLE);
				if (type == 0) {
					notificationViewIsLoaded = false;
					myNotificationListView.onRefreshComplete();
				} else if (type == 1) {
					myNotificationListView.onLoadComplete();
				}
			}
		});
	}
	
	/**
	 * Works like loadMessageData for the trends tab, with its own command, list, adapter and flag.
	 */
	public void loadTrendsData(int page, final int type) {
		progressContainer.setVisibility(View.VISIBLE);
		trendsViewIsLoaded = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "MyTrendsMessage");
		map.put("userid", BraroRia.userId);
		map.put("index", String.valueOf(10));
		map.put("page", String.valueOf(page));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					trendsViewIsLoaded = true;
					progressContainer.setVisibility(View.INVISIBLE);
					if (type == 0) {
						myTrendsListView.onRefreshComplete();
						myTrendsListView.setPageSize(response.getInt("totalpage"));
					} else if (type == 1) {
						myTrendsListView.onLoadComplete();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						dataListOfTrend.add(object);
					}
					myTrendsListView.setResultSize(trendsAdapter.getPageNum());
					trendsAdapter.setPageNum(trendsAdapter.getPageNum() + 1);
					trendsAdapter.setDataList(dataListOfTrend);
					myTrendsListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is handled as a failed one.
					onFail(response);
				}
			}
			
			@Override
			public void onFail(JSONObject response) {
				progressContainer.setVisibility(View.INVISIBLE);
				if (type == 0) {
					trendsViewIsLoaded = false;
					myTrendsListView.onRefreshComplete();
				} else if (type == 1) {
					myTrendsListView.onLoadComplete();
				}
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Each case asks for confirmation in a dialog; only the positive button starts a delete,
		// at data index position - 1.
		switch (parent.getId()) {
		case R.id.my_private_msg:

			new AlertDialog.Builder(this).setMessage("是否删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The position is captured when the long press happens, but the row is
							// read only when the delete is confirmed.
							deleteMessage(position-1);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(true).create().show();
			break;

		case R.id.my_comment:
			new AlertDialog.Builder(this).setMessage("是否删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteComment(position-1);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(true).create().show();
			break;

		case R.id.my_notification:
			new AlertDialog.Builder(this).setMessage("是否删除？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteNotification(position-1);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(true).create().show();
			break;
		}
		// Returning true marks the long press as handled, so the item click does not also fire.
		return true;
	}

	/**
	 * Sends a delete for the private-message row at the given data index, naming the other user by
	 * the row's userid under the key userid2, and drops that row from the list once the server
	 * replies with success.
	 */
	private void deleteMessage(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "DelPrivateMessage");
		map.put("userid", BraroRia.userId);
		// The row is taken when the delete is confirmed and removed by itself on success, so an
		// earlier delete that shifts the list does not move the removal to another row.
		final JSONObject row = dataListOfMessage.get(position);
		map.put("userid2",row.optString("userid"));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				// List.remove(Object) finds the captured row; if a refresh replaced the list in
				// between, the row is absent and nothing is removed.
				dataListOfMessage.remove(row);
		        messageAdaper.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Deletes the comment at the given data index by sending its id; on success it shows the
	 * server's message and removes that row.
	 */
	private void deleteComment(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "DelComment");
		map.put("userid", BraroRia.userId);
		final JSONObject row = dataListOfComment.get(position);
		map.put("id", row.optString("id"));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				dataListOfComment.remove(row);
		        commentAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Deletes the notification at the given data index by sending its id; on success it shows the
	 * server's message and removes that row.
	 */
	private void deleteNotification(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "DelSysMessage");
		map.put("userid", BraroRia.userId);
		final JSONObject row = dataListOfNotification.get(position);
		map.put("id", row.optString("id"));
		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				dataListOfNotification.remove(row);
		        notificationAdapter.notifyDataSetChanged();
			}
		});
	}
}
