/*
 * Shows a paged list of other users, filled from one of three server requests: a recommended-user
 * list loaded on start, matches for a typed keyword, or users matched against the phone's contact
 * numbers. Each request sends a command name, the current user id, a fixed "index" of 50 and a
 * page number through CallApi. Its callback appends the returned "data" objects to dataList and
 * hands that list to the adapter. The adapter holds the shared paging state: the next page number,
 * and the total page count from a source's first response. Lifting a finger after scrolling to the
 * bottom asks the source recorded in currentDataSourceType for its next page, and tapping a row
 * opens that user's profile.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.AddFriendsListAdapter;
import com.braroria.app.common.view.ListViewForScrollView;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only for the ScrollView, whose touch events drive the loading of
 * further pages.
 */
public class AddNewFriendsActivity extends Activity implements View.OnTouchListener {

	public static String TAG = AddNewFriendsActivity.class.getSimpleName();
	private static final int REFRESH = 0;
	private static final int LOAD = 1;
	private ScrollView mScrollView;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP; a lift with a count of zero was a tap,
	 * not a scroll, and never triggers loading.
	 */
	private int index;
	private Context context;
	ListViewForScrollView bestfriendslist;
	/**
	 * Rows collected across pages for the current source; the prepare methods replace it with a
	 * new list, and callbacks append to whichever list this field holds when they run.
	 */
	private List<JSONObject> dataList;
	private AddFriendsListAdapter friendsListAdapter;
	private String keywords;
	/**
	 * Set by whichever do method ran last, and read by onTouch to pick which request fetches the
	 * next page.
	 */
	private int currentDataSourceType; // 当前Cellphone, Recommend, UserName
	private static final int TYPE_PHONEUSER = 1; // find friends with cellphone
													// contacts
	private static final int TYPE_RCMUSER = 0; // find friends with recommended
												// user list
	private static final int TYPE_USERNAME = 2; // find friends with username for
												// searching

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_add_new_friends);
		context = this;

		// scroll
		mScrollView = (ScrollView) findViewById(R.id.friendslist_scroll);
		mScrollView.setOnTouchListener(this); // 监听当前滚动条滚动

		// friend list
		dataList = new ArrayList<JSONObject>();
		friendsListAdapter = new AddFriendsListAdapter(this, dataList,
				ImageLoader.getInstance());
		bestfriendslist = (ListViewForScrollView) findViewById(R.id.bestfriendslist);
		bestfriendslist.setAdapter(friendsListAdapter);
		bestfriendslist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						JSONObject data = (JSONObject) friendsListAdapter
								.getItem(position);
						Intent i = new Intent(context, UserProfileActivity.class);
						// The profile screen receives the row's "userid" field; optString does not
						// throw when the field is missing.
						i.putExtra("targetUserId", data.optString("userid"));
						startActivity(i);

					}
				});

		// Listen to see if user snipping on the return key
		EditText et = (EditText) findViewById(R.id.editText1);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Accepts either the keyboard's send action or an Enter key-down; other actions
				// return false, so the EditText keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
								.getAction() == KeyEvent.ACTION_DOWN)) {
					Log.i(TAG, "Searched! " + (event != null ? event.getKeyCode() : actionId));
					// Stores the raw text; doSearchUserListByName URL-encodes it as UTF-8 before
					// sending.
					keywords = String.valueOf(v.getText());
					prepareSearchUserListByName(null);
					handled = true;
				}
				return handled;
			}
		});

		// Use the recommended best users as the first screen
		doSearchRecommendUserList(1, REFRESH);
	}

	public void cleanKeywords(View view) {
	}

	/**
	 * back and cancels both run the default back behaviour; the View parameter matches the form of
	 * layout onClick handlers.
	 */
	public void back(View view) {
		super.onBackPressed();
	}

	public void cancels(View view) {
		super.onBackPressed();
	}

	/**
	 * Starts a fresh keyword search: the page counter goes back to 1 and a new empty list is made,
	 * so the first response replaces the earlier rows rather than extending them.
	 */
	public void prepareSearchUserListByName(View view) {

		friendsListAdapter.setPageNum(1);
		dataList = new ArrayList<JSONObject>();
		try {
			doSearchUserListByName(1, REFRESH);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void doSearchUserListByName(int page, final int type)
			throws UnsupportedEncodingException {
		currentDataSourceType = TYPE_USERNAME;
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestCommand", "FindFriends");
		params.put("userid", BraroRia.userId);
		params.put("keyword", URLEncoder.encode(keywords, "UTF-8"));
		// The same fixed 50 goes in "index" for all three request kinds.
		params.put("index", String.valueOf(50));
		params.put("page", String.valueOf(page));
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// An empty page only shows a toast; the list and page counter stay unchanged,
					// so a later bottom scroll asks for the same page again.
					if (jsonArray.length() == 0) {
						Toast.makeText(getApplicationContext(),
								R.string.txt_no_cellphone_friends,
								Toast.LENGTH_SHORT).show();
					} else {
						// Manage the total page
						if (type == REFRESH) {
							// Total page info
							friendsListAdapter.setTotalPage(response
									.getInt("totalpage"));
						} else if (type == LOAD) {

						}
						// Only a REFRESH response records totalpage; LOAD pages keep the count
						// from the first page.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							dataList.add(object);
						}

						// The counter advances only after a non-empty page, so it always names the
						// next page to ask for. Example: with totalpage 3, the first response
						// moves it from 1 to 2, pages 2 and 3 follow, and at 4 onTouch stops
						// asking.
						friendsListAdapter.setPageNum(friendsListAdapter
								.getPageNum() + 1);
						friendsListAdapter.setDataList(dataList);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same reset as the keyword search, but for the contact-number source.
	 */
	public void prepareSearchPhoneFriends(View view) {
		friendsListAdapter.setPageNum(1);
		dataList = new ArrayList<JSONObject>();
		doSearchPhoneUserList(1, REFRESH);
	}

	public void doSearchPhoneUserList(int page, final int type) {
		currentDataSourceType = TYPE_PHONEUSER;
		String phoneNumbers = getContact();
		// With no contact numbers no request is sent, though currentDataSourceType has already
		// switched to the phone source.
		if (TextUtils.isEmpty(phoneNumbers)) {
			Toast.makeText(getApplicationContext(),
					R.string.txt_no_cellphone_friends, Toast.LENGTH_SHORT)
					.show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestCommand",
					"GetPhoneFrends");
			params.put("userid", BraroRia.userId);
			// The comma-joined number list from getContact is sent under the key "phontstr".
			params.put("phontstr", getContact());
			params.put("index", String.valueOf(50));
			params.put("page", String.valueOf(page));
			CallApi.callApi(params, new CallApi.ApiResponseListener() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						JSONArray jsonArray = response.getJSONArray("data");

						if (jsonArray.length() == 0) {
							Toast.makeText(getApplicationContext(),
									R.string.txt_no_cellphone_friends,
									Toast.LENGTH_SHORT).show();
						} else {

							// Manage the total page
							if (type == REFRESH) {
								// Total page info
								friendsListAdapter.setTotalPage(response
										.getInt("totalpage"));
							} else if (type == LOAD) {

							}

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray
										.get(i);
								dataList.add(object);
							}

							friendsListAdapter.setPageNum(friendsListAdapter
									.getPageNum() + 1);
							friendsListAdapter.setDataList(dataList);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Called from onCreate with page 1 and REFRESH; this source has no prepare method, so it does
	 * not reset dataList or the page counter itself.
	 */
	public void doSearchRecommendUserList(int page, final int type) {
		currentDataSourceType = TYPE_RCMUSER;

		Map<String, String> params = new HashMap<String, String>();
		params.put("requestCommand",
				"RecommendUserList");
		params.put("userid", BraroRia.userId);
		params.put("index", String.valueOf(50));
		params.put("page", String.valueOf(page));
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");

					// Manage the total page
					if (type == REFRESH) {
						// Total page info
						friendsListAdapter.setTotalPage(response
								.getInt("totalpage"));
					} else if (type == LOAD) {

					}

					// This callback has no empty check: an empty "data" array still advances the
					// page counter and still calls setDataList.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						dataList.add(object);
					}

					friendsListAdapter.setPageNum(friendsListAdapter
							.getPageNum() + 1);
					friendsListAdapter.setDataList(dataList);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only a lift that ended a drag is considered; index is reset first so the next
			// gesture counts from zero.
			if (index > 0) {
				index = 0;
				// 获得scroll的高度
				int measuredHeight = mScrollView.getChildAt(0)
						.getMeasuredHeight();
				int scrollY = mScrollView.getScrollY();
				// Distance still hidden below the view: content height minus the scrolled offset
				// plus the view height. Example: content 2000, scrollY 1200 and height 800 give 0,
				// the bottom.
				int newscrollY = measuredHeight
						- (scrollY + mScrollView.getHeight());
				if (newscrollY <= 0) {// 当ScrollView滚动距离小于等于0的时候代表已经到达最后了
					int page = friendsListAdapter.getPageNum();
					if (page <= friendsListAdapter.getTotalPage()) {

						switch (currentDataSourceType) {
						case TYPE_RCMUSER:
							// LOAD keeps the total page count stored by the first request of this
							// source.
							doSearchRecommendUserList(page, LOAD);
							break;
						case TYPE_PHONEUSER:
							doSearchPhoneUserList(page, LOAD);
							break;
						// TYPE_USERNAME lands here; its checked encoding exception must be caught
						// because onTouch cannot throw it.
						default:
							try {
								doSearchUserListByName(page, LOAD);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}

					}
				}
			}
		// ACTION_UP has no break and falls through to here, where the break ends the switch.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			index++;// 滚动距离
			break;
		}

		// Returning false lets the ScrollView still handle the touch and scroll normally.
		return false;
	}

	/**
	 * Builds a comma-separated list of every phone number of every contact, e.g. two numbers give
	 * "A,B" with no trailing comma; returns an empty string when the query returns null or finds
	 * nothing.
	 */
	private String getContact() {
		// contact
		StringBuilder phoneNumbers = new StringBuilder();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		if (cur == null) {
			return "";
		}
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				String contactId = cur.getString(idColumn);
				cur.getString(displayNameColumn);
				int phoneCount = cur
						.getInt(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// The per-contact phone query runs only when HAS_PHONE_NUMBER is above zero, so
				// contacts without numbers cost no extra query.
				if (phoneCount > 0) {
					// Selects phone rows for this contact by CONTACT_ID; one contact can yield
					// several numbers.
					Cursor phones = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + contactId, null, null);
					if (phones.moveToFirst()) {
						do {
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// A comma goes before every number except the first, counted across
							// all contacts.
							if (phoneNumbers.length() > 0) {
								phoneNumbers.append(",");
							}
							phoneNumbers.append(phoneNumber);
						} while (phones.moveToNext());
					}
					if (phones != null) {
						phones.close();
					}
				}

			} while (cur.moveToNext());
		}
		cur.close();
		return phoneNumbers.toString();
	}
}
