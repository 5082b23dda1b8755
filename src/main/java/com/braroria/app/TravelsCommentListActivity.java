/*
 * Shows one trip's header, a row of liker avatars and a paged list of comments, and lets the user
 * like, unlike and post comments. onCreate starts two independent requests: TravelsComList1 fills
 * the header, like count and like state, and TravelsComList2 appends pages of ten comments into
 * dataList, which the adapter shares. The adapter holds the next page number and the total page
 * count, which onTouch and loadMore read to fetch further pages when the scroll view reaches its
 * bottom. Liking re-runs the first request without rebuilding the header, and posting a comment
 * clears the list and reloads it from page one. Leaving through back or goBack returns the latest
 * counts as the activity result.
 */
package com.braroria.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.TravelsCommentListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.ListViewForScrollView;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*行程评论列表详情*/
public class TravelsCommentListActivity extends BaseActivity implements
		View.OnTouchListener {

	private ImageView pic;
	private TextView title;
	private TextView starttimeView;
	private TextView dayView;
	private TextView address;
	private TextView nickname;
	private ImageView headimg;

	private TextView commentCountTxt;
	private TextView zanCountTxt;
	private LinearLayout travelsCommentZanView;
	private ImageView zanImageView;
	private ListViewForScrollView commentList;
	private EditText commentContent;

	/**
	 * Shared with the adapter; pages are appended here, and the list is only cleared after a new
	 * comment is posted.
	 */
	private List<Map<String, String>> dataList;
	private TravelsCommentListAdapter myAdaper;
	/**
	 * Trip id from the launching intent's id extra; it is sent with every request and passed on to
	 * the like-list screen.
	 */
	private String id;
	private ScrollView mScrollView;
	/**
	 * Counts ACTION_MOVE events since the last drag ended, so a plain tap never triggers loading
	 * more.
	 */
	private int index;

	/**
	 * Holds the latest server values, which goBack returns to the caller.
	 */
	private int zanCount;
	private int commentCount;
	private String isZan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travels_comment_list);
		mAppTitle.setText(R.string.title_comment);
		id = getIntent().getStringExtra("id");

		pic = (ImageView) findViewById(R.id.selected_travel_image);
		title = (TextView) findViewById(R.id.travel_title);
		starttimeView = (TextView) findViewById(R.id.starttime);
		dayView = (TextView) findViewById(R.id.day);
		address = (TextView) findViewById(R.id.address);
		nickname = (TextView) findViewById(R.id.nickname);
		headimg = (ImageView) findViewById(R.id.head_img);

		zanCountTxt = (TextView) findViewById(R.id.zan_count_txt);
		commentCountTxt = (TextView) findViewById(R.id.comment_count_txt);
		travelsCommentZanView = (LinearLayout) findViewById(R.id.travel_comment_zan_view);
		commentList = (ListViewForScrollView) findViewById(R.id.comment_list);
		zanImageView = (ImageView) findViewById(R.id.zan_image_btn);
		commentContent = (EditText) findViewById(R.id.comment_content);

		// 获取评论列表1
		loadCommentList1(true);
		
		mScrollView = (ScrollView) findViewById(R.id.travels_comment_scroll);
		mScrollView.setOnTouchListener(this);
		
		// dataList is still null here because initData runs later; the adapter receives the real
		// list through setDataList when the first comment page arrives.
		myAdaper = new TravelsCommentListAdapter(this, dataList, imageLoader,
				BraroRia.userId, commentContent);
		commentList.setAdapter(myAdaper);

		// 隐藏右侧按钮
		mBtnFn.setVisibility(View.INVISIBLE);
		
		// Must come after the adapter is created, since loadCommentList2's callback calls into
		// myAdaper.
		initData();
	}

	// 获取评论列表1
	private void loadCommentList1(final boolean firstLoadFlg) {
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "TravelsComList1");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			
			@Override
			public void onSuccess(JSONObject responseJson) {
				try {
					JSONObject jsonObject = responseJson.getJSONObject("data");
					zanCount = jsonObject.getInt("zancount");
					zanCountTxt.setText("赞 " + zanCount);
					isZan = jsonObject.getString("iszan");
					if ("1".equals(isZan)) {
						zanImageView.setImageResource(R.drawable.like_yes);
					} else {
						zanImageView.setImageResource(R.drawable.like_no);
					}
					
					if (firstLoadFlg) {
						int w = ImageUtil.getScreen(mContext)[1];
						// The image height follows a fixed ratio of w; for example w of 1080 gives
						// 1080 / 1.65 = 654.5, cut to 654.
						int imgH = (int) (w / 1.65);// 行程图片高度
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgH);
						pic.setLayoutParams(layoutParams);

						// 加载行程图片
						imageLoader.displayImage(jsonObject.getString("pic"), pic);

						// 加载行程信息
						title.setText(jsonObject.getString("name"));

						String starttime = jsonObject.getString("starttime");
						if (!TextUtils.isEmpty(starttime)) {
							// Keeps the first 10 characters. A shorter value is shown whole.
							starttimeView.setText(starttime.length() >= 10 ? starttime
									.substring(0, 10) : starttime);
						}

						String day = jsonObject.getString("day");
						if (!TextUtils.isEmpty(day)) {
							// With a start time present, the day count is appended after a slash,
							// so day 3 shows as " / 3天"; without one it shows as "3天".
							if (starttime != null && !starttime.isEmpty()) {
								dayView.setText(" / " + day + "天");
							} else {
								dayView.setText(day + "天");
							}
						} else {
							dayView.setText("");
						}
						address.setText(jsonObject.getString("address"));
						nickname.setText(jsonObject.getString("nickname"));
						imageLoader.displayImage(jsonObject.getString("headimg"), headimg);
						
						// Called only on first load, so avatars are never added twice to the same
						// row.
						addZanlist(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 初始化数据-loadCommentList2()
	private void initData() {
		dataList = new ArrayList<Map<String, String>>();

		// 获取评论列表2
		loadCommentList2(1, true);
	}

	// 获取评论列表2
	private void loadCommentList2(final int page, final boolean firstFlg) {
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "TravelsComList2");
			json.put("id", id);// 行程id
			json.put("userid", BraroRia.userId);
			json.put("index", 10);// 行程评论个数,10
			json.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallApi.callApi(json, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject responseJson) {
				try {
					commentCount = responseJson.getInt("totalcount");
					commentCountTxt.setText("评论 " + commentCount);
					JSONArray jsonArray = responseJson.getJSONArray("data");

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> data = new HashMap<String, String>();
							JSONObject temp = (JSONObject) jsonArray.get(i);
							// Every key of each comment object is copied as a string, so the
							// adapter reads plain string maps.
							Iterator<String> it = temp.keys();
							while (it.hasNext()) {
								String key = it.next();
								data.put(key, temp.getString(key));
							}
							// Appending rather than replacing lets each later page extend the list
							// already shown.
							dataList.add(data);
						}

						myAdaper.setDataList(dataList);

						if (firstFlg) {
							myAdaper.setTotalPage(responseJson
									.getInt("totalpage"));
						}
						// Advanced after each successful page so pageNum names the next page to
						// fetch; after page 1 it becomes 2.
						myAdaper.setPageNum(myAdaper.getPageNum() + 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 操作赞（赞或取消赞）
	public void zanOrCancelClick(View view) {
		// The type follows the like state last loaded: 1 adds a like, 2 removes an existing one.
		String type = "1";
		if ("1".equals(isZan)) {
			type = "2";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationTravelsZan");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
			json.put("type", type); // 1:赞 2:取消赞
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// isZan still holds the state from before this request, so the message matches the
				// action just sent.
				if ("1".equals(isZan)) {
					Toast.makeText(getApplicationContext(),
							R.string.dialogue_cancel_zan, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.dialogue_zan_success, Toast.LENGTH_SHORT)
							.show();
				}
				
				// Reloads the like count, icon and isZan without rebuilding the header.
				loadCommentList1(false);
			}
		});
	}

	// 发表评论
	public void sendCommentClick(View view) {
		final String content = commentContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.prompt_comment,
					Toast.LENGTH_SHORT).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("requestCommand", "ComTopics");
				json.put("userid", BraroRia.userId);
				String commentId = myAdaper.getCommentId();
				// When the adapter holds a comment id, the post is sent as type 3 against that
				// comment; otherwise it is sent as type 2 against the trip.
				if (commentId != null && !commentId.isEmpty()) {
					json.put("id", commentId);
					json.put("type", "3");
				} else {
					json.put("id", id);
					json.put("type", "2");
				}
				try {
					// The content is URL-encoded as UTF-8 before it goes into the JSON request.
					json.put("content", URLEncoder.encode(content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			CallApi.callApi(json, new CallApi.ApiResponseListener() {
				
				@Override
				public void onSuccess(JSONObject responseJson) {
					Toast.makeText(getApplicationContext(),
							responseJson.optString("message"),
							Toast.LENGTH_SHORT).show();
					commentContent.clearFocus();
					commentContent.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentContent.getWindowToken(),
							0);

					// The list is emptied and paging restarted at page 1 with firstFlg true, so
					// the new comment appears and totalpage is refreshed.
					dataList.clear();
					myAdaper.notifyDataSetChanged();

					// 获取评论列表2，页码随之复位
					myAdaper.setPageNum(1);
					loadCommentList2(1, true);
				}
				
				@Override
				public void onFail(JSONObject responseJson) {
					Toast.makeText(getApplicationContext(),
							responseJson.optString("message"),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			index++;
			break;
		case MotionEvent.ACTION_UP:
			// Only an UP that ends a drag checks for the bottom; a tap with no move leaves index
			// at 0.
			if (index > 0) {
				index = 0;
				int scrollY = mScrollView.getScrollY();
				int height = mScrollView.getHeight();
				int scrollViewMeasuredHeight = mScrollView.getChildAt(0)
						.getMeasuredHeight();
				// The bottom is reached when the content height fits within the scroll offset plus
				// the visible height: with content 2000, visible 800 and offset 1200, 2000 <=
				// 2000, so more comments are loaded.
				if (scrollViewMeasuredHeight <= scrollY + height) {
					loadMore();
				}
			}
			break;
		}
		// Returning false lets the ScrollView still handle the event and scroll.
		return false;
	}

	// 加载更多评论
	private void loadMore() {
		int page = myAdaper.getPageNum();
		// Loading stops once pageNum passes totalpage: with 3 pages, pages 2 and 3 load on scroll
		// and pageNum then stays at 4.
		if (page <= myAdaper.getTotalPage()) {
			loadCommentList2(page, false);
		}
	}

	// 添加赞列表
	private void addZanlist(JSONObject jsonObject) throws JSONException {
		final JSONArray jsonArray = jsonObject.getJSONArray("zanlist");
		// Caps the avatars at 4; an empty list hides the row and its divider.
		int count = jsonArray == null ? 0 : jsonArray.length() > 4 ? 4 : jsonArray.length();
		if (count == 0) {
			travelsCommentZanView.setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			return;
		}
		
		// Splits the row into five slots less a margin, leaving room for four avatars and the
		// show-all icon; a 1000-pixel row gives 190 per item.
		int width = travelsCommentZanView.getWidth() / 5 - 10;

		for (int i = 0; i < count; i++) {
			final JSONObject temp = (JSONObject) jsonArray.get(i);
			View parent = LayoutInflater.from(this).inflate(R.layout.zan_list_head_item, null);
			ImageView imageView = (ImageView) parent.findViewById(R.id.head_image);

			if ("1".equals(temp.optString("isstart"))) {
				parent.findViewById(R.id.starImageView).setVisibility(View.VISIBLE);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 10;
			parent.setLayoutParams(layoutParams);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
					intent.putExtra("targetUserId", temp.optString("userid"));
					startActivity(intent);
				}
			});

			// An empty head image URL falls back to the default avatar.
			String url = temp.getString("headimg");
			if (url != null && !url.isEmpty()) {
				imageLoader.displayImage(temp.getString("headimg"), imageView);
			} else {
				imageView.setImageResource(R.drawable.default_male);
			}
			travelsCommentZanView.addView(parent);
			
			// 增加显示全部赞列表图标
			if (i == 3 && jsonArray.length() > 4) {
				ImageView imageView2 = new ImageView(getApplicationContext());
				imageView2.setLayoutParams(layoutParams);
				imageView2.setImageResource(R.drawable.ic_threedot);
				imageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getApplicationContext(), ZanListActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				});
				travelsCommentZanView.addView(imageView2);
				return;
			}
		}
	}

	// 返回键同标题栏返回，一样交回计数
	@Override
	public void onBackPressed() {
		// Routes the hardware back key through goBack so the same result is returned.
		goBack(null);
	}

	// 返回事件
	@Override
	public void goBack(View view) {
		Intent intent = new Intent();
		intent.putExtra("commentCount", commentCount);
		intent.putExtra("zanCount", zanCount);
		intent.putExtra("isZan", isZan);
		// The result carries commentCount, zanCount and isZan as last loaded; isZan stays null if
		// the first request never succeeded.
		setResult(RESULT_OK, intent);
		finish();
	}
}
