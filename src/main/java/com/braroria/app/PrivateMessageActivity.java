/*
 * Shows the private-message conversation between the current user and the targetUserId passed in
 * the intent, and sends new messages. loadPrivateMessageData fetches a page with "GetChatList" and
 * appends its items in reverse of response order. It then advances the adapter's page number and
 * scrolls to the last row. sendMessageClick posts the URL-encoded text with "SendPrivateMsg" and,
 * on success, resets the page number and the list and reloads page 1. onTouch only tracks a count
 * of move events.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.braroria.app.adapter.PrivateMessageListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageActivity extends BaseActivity implements
		View.OnTouchListener {

	private ListView privateMessageListView;
	private String targetUserId;
	private EditText commentContent;
	private PrivateMessageListAdapter pmAdapter;
	private List<JSONObject> dataListOfPm;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, which resets it; nothing else reads it.
	 */
	private int moveCount;
	@SuppressWarnings("unused")
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_message_list);
		mBtnFn.setVisibility(View.INVISIBLE);
		dataListOfPm = new ArrayList<JSONObject>();
		pmAdapter = new PrivateMessageListAdapter(this, dataListOfPm,
				ImageLoader.getInstance());

		privateMessageListView = (ListView) findViewById(R.id.comment_list);
		privateMessageListView.setAdapter(pmAdapter);

		Intent intent = getIntent();
		targetUserId = intent.getStringExtra("targetUserId");

		commentContent = (EditText) findViewById(R.id.comment_content);

		this.loadPrivateMessageData(1, 0);
		mAppTitle.setText("私信");
	}

	public void loadPrivateMessageData(int page, final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "GetChatList");
		map.put("userid", BraroRia.userId);
		map.put("userid2", this.targetUserId);
		map.put("index", String.valueOf(100));
		map.put("page", String.valueOf(page));

		CallApi.callApi(map, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");

					// type 0 stores totalpage in the adapter, and type 1 leaves it unchanged.
					// Every shown call passes 0.
					if (type == 0) {
						pmAdapter.setTotalPage(response.getInt("totalpage"));
					} else if (type == 1) {
					}
					// Appends from the end of the response backwards, so a response [m3, m2, m1]
					// is added as m1, m2, m3.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						JSONObject object = ((JSONObject) jsonArray.get(i));
						dataListOfPm.add(object);
					}
					// Advances from the adapter's current page number, not from the page argument.
					pmAdapter.setPageNum(pmAdapter.getPageNum() + 1);
					pmAdapter.setDataList(dataListOfPm);
					// Posting defers the scroll until the list has taken in the new data, so
					// getCount() - 1 is the last appended row.
					privateMessageListView.post(new Runnable() {
						@Override
						public void run() {
							privateMessageListView
									.setSelection(pmAdapter.getCount() - 1);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void sendMessageClick(View view) {
		String content = commentContent.getText().toString();

		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.prompt_comment,
					Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("requestCommand", "SendPrivateMsg");
			map.put("userid", BraroRia.userId);
			map.put("userid2", this.targetUserId);

			try {
				map.put("content", URLEncoder.encode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			CallApi.callApi(map, new CallApi.ApiResponseListener() {
				@Override
				public void onSuccess(JSONObject response) {
					// Shows the server's message text, or an empty toast when none is given, since
					// optString falls back to an empty string.
					Toast.makeText(getApplicationContext(),
							response.optString("message"), Toast.LENGTH_SHORT)
							.show();
					pmAdapter.setPageNum(1);
					// The adapter still holds the old list until loadPrivateMessageData's success
					// calls setDataList with this new one.
					dataListOfPm = new ArrayList<JSONObject>();
					loadPrivateMessageData(1, 0);
					commentContent.setText("");
				}
			});
		}
	}

	@Override
	public void goBack(View view) {
		super.goBack(view);
	}

	@Override
	public void onBackPressed() {
		// The back key goes through goBack with a null view, the same path as the on-screen back
		// button.
		goBack(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (moveCount > 0) {
				moveCount = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveCount++;
			break;
		}
		// Returning false leaves the event unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
}
