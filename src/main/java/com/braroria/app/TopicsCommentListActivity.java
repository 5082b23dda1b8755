/*
 * Shows one topic's picture, its like count and like state, up to four liker avatars and a paged
 * comment list inside a scroll view, and lets the user like, unlike, comment or reply. Two server
 * requests feed the screen: TopicsComList1 returns the like data and picture, and TopicsComList2
 * returns comment pages of ten. The adapter keeps the next page number and the total page count,
 * and a finger lift at the bottom of the scroll view asks for the next page. Leaving the screen
 * hands the latest counts and like state back to the caller as the activity result.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.adapter.TopicsCommentListAdapter;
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

/**
 * Registers itself as the scroll view's touch listener so it can detect when a drag ends at the
 * bottom of the content.
 */
public class TopicsCommentListActivity extends BaseActivity implements View.OnTouchListener {
	private LinearLayout topicsCommentZanView;
	private TopicsCommentListAdapter myAdaper;
	private ImageView topicsImage;
	private String id;
	private ImageView zanImageView;
	private TextView zanCountTxt, commentCountTxt;
	private EditText commentContent;
	private ListViewForScrollView commentList;
	private List<Map<String, String>> dataList;

	/**
	 * Holds the server's "iszan" string, where "1" means the current user has liked this topic;
	 * both the like toggle and the result returned in goBack read it.
	 */
	private String isZan;
	private int zanCount, commentCount;
	private ScrollView mScrollView;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP, so a plain tap with no drag never
	 * triggers loading more comments.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics_comment_list);

		mAppTitle.setText(R.string.title_comment);
		id = getIntent().getStringExtra("id");

		topicsImage = (ImageView) findViewById(R.id.headimage);
		zanCountTxt = (TextView) findViewById(R.id.zan_count_txt);
		commentCountTxt = (TextView) findViewById(R.id.comment_count_txt);
		topicsCommentZanView = (LinearLayout) findViewById(R.id.topic_comment_zan_view);
		commentList = (ListViewForScrollView) findViewById(R.id.comment_list);
		zanImageView = (ImageView) findViewById(R.id.zan_image_btn);
		commentContent = (EditText) findViewById(R.id.comment_content);

		// The first load passes true so the picture is sized and the liker row is built once;
		// later refreshes only update the count and the icon.
		loadCommentList1(true);

		mScrollView = (ScrollView) findViewById(R.id.topics_comment_scroll);
		mScrollView.setOnTouchListener(this);
		// 实例化适配器
		myAdaper = new TopicsCommentListAdapter(TopicsCommentListActivity.this, dataList, imageLoader,
				BraroRia.userId, commentContent);
		// 添加适配器
		commentList.setAdapter(myAdaper);
		mBtnFn.setVisibility(View.INVISIBLE);

		// Starts the page 1 request, whose callback passes the filled list to the adapter through
		// setDataList.
		initData();
	}

	// 首先加载点赞信息、点赞用户和帖子图片
	private void loadCommentList1(final boolean firstLoadFlg) {
		JSONObject json = new JSONObject();

		try {
			json.put("requestCommand", "TopicsComList1");
			json.put("id", this.id);
			json.put("userid", BraroRia.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject jsonObject = response.getJSONObject("data");
					zanCount = jsonObject.getInt("zancount");
					zanCountTxt.setText("赞 " + zanCount);
					isZan = jsonObject.getString("iszan");
					if ("1".equals(isZan)) {
						zanImageView.setImageResource(R.drawable.like_yes);
					} else {
						zanImageView.setImageResource(R.drawable.like_no);
					}
					if (firstLoadFlg) {
						// Index 1 of getScreen is used as the width, and the height keeps a 1.65
						// ratio: a width of 1080 gives (int)(654.5) = 654.
						int w = ImageUtil.getScreen(mContext)[1];
						int imgH = (int) (w / 1.65);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, imgH);
						layoutParams.leftMargin = 5;
						layoutParams.rightMargin = 5;
						topicsImage.setLayoutParams(layoutParams);
						imageLoader.displayImage(jsonObject.getString("pic"), topicsImage);
						// Only runs on the first load, because a refresh after liking would
						// otherwise append a second set of avatars to the same row.
						addZanlist(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 加载空白评论列表
	private void initData() {
		dataList = new ArrayList<Map<String, String>>();

		loadCommentList2(1, true);
	}

	// 然后滚动到底部后加载当前页数量，默认为10条数据
	private void loadCommentList2(final int page, final boolean firstFlg) {
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "TopicsComList2");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
			// Page size: each request asks for ten comments of the given page.
			json.put("index", 10);
			json.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// 获取评论数
					commentCount = response.getInt("totalcount");
					commentCountTxt.setText("评论 " + commentCount);
					JSONArray jsonArray = response.getJSONArray("data");
					// Each comment object is flattened into a map of strings with getString, so
					// numeric fields reach the adapter as text.
					if (jsonArray != null) {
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

						myAdaper.setDataList(dataList);
						// The total page count is read only on a first load (the initial one or
						// the reload after posting), while appended pages leave it unchanged.
						if (firstFlg) {
							myAdaper.setTotalPage(response.getInt("totalpage"));
						}
						// After every page that arrives, the adapter's page number moves on, so it
						// always names the next page to fetch: loading page 1 leaves it at 2.
						myAdaper.setPageNum(myAdaper.getPageNum() + 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void zanOrCancelClick(View view) {
		String type = "1";// 1代表点赞
		// The request type follows the current state, so an already liked topic sends a cancel.
		// The success toast also reads isZan before the refresh, so it describes the action just
		// taken.
		if ("1".equals(isZan)) {
			type = "2";// 2代表取消
		}

		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationTopicsZan");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				if ("1".equals(isZan)) {
					Toast.makeText(getApplicationContext(), R.string.dialogue_cancel_zan, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.dialogue_zan_success, Toast.LENGTH_SHORT).show();
				}
				// Reloads only the count and the icon, not the picture or the liker row.
				loadCommentList1(false);
			}
		});
	}

	public void sendCommentClick(View view) {
		String content = commentContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.prompt_comment, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("requestCommand", "ComTopics");
				json.put("userid", BraroRia.userId);

				// A non-empty comment id from the adapter makes this a reply (type "3" against
				// that comment). Otherwise it is a comment on the topic itself (type "1" against
				// the topic id).
				String commentId = myAdaper.getCommentId();
				if (commentId != null && !commentId.isEmpty()) {
					json.put("id", commentId);
					json.put("type", "3");
				} else {
					json.put("id", id);
					json.put("type", "1");
				}
				try {
					// The text is sent URL-encoded as UTF-8 inside the JSON field.
					json.put("content", URLEncoder.encode(content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			CallApi.callApi(json, new CallApi.ApiResponseListener() {
				@Override
				public void onSuccess(JSONObject response) {
					Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
					commentContent.clearFocus();
					commentContent.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);// 强制隐藏键盘
					// After a post, the list is emptied and reloaded from page 1 with firstFlg
					// true, so the new comment appears and the total page count is read again.
					dataList.clear();
					myAdaper.notifyDataSetChanged();
					// 重新从第一页加载，页码随之复位
					myAdaper.setPageNum(1);
					loadCommentList2(1, true);
				}

				@Override
				public void onFail(JSONObject response) {
					Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false at the end leaves the ScrollView's own scrolling untouched; this
		// listener only watches the events.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 滚动时一直回调，直到手指抬起时才会调用下面的ACTION_UP
			index++;
			break;
		case MotionEvent.ACTION_UP:
			// 抬起
			if (index > 0) {
				index = 0;
				View contentView = mScrollView.getChildAt(0);
				// The bottom is reached when the content height is no larger than the scroll
				// offset plus the visible height. For example, content 2000, scrollY 1200 and
				// height 800 gives 2000 <= 2000, which loads more.
				if (contentView.getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
					loadMore();
				}
			}
			break;
		}
		return false;
	}

	private void loadMore() {
		int page = myAdaper.getPageNum();
		// Stops once the next page passes the total. With 3 pages, the three loads leave pageNum
		// at 4, and further lifts at the bottom do nothing.
		if(page<=myAdaper.getTotalPage()){
			loadCommentList2(page, false);
		}
	}

	// 返回键同标题栏返回，一样交回计数
	@Override
	public void onBackPressed() {
		goBack(null);
	}

	@Override
	public void goBack(View view) {
		Intent intent = new Intent();
		// The caller receives the current comment count, like count and like state, whether the
		// user leaves through the title bar or the back key.
		intent.putExtra("commentCount", commentCount);
		intent.putExtra("zanCount", zanCount);
		intent.putExtra("isZan", isZan);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void addZanlist(JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("zanlist");
		// The row shows at most four avatars; with none, the row and its divider line are hidden.
		int count = 0;
		if (jsonArray == null) {
			count = 0;
		} else if (jsonArray.length() > 4) {
			count = 4;
		} else {
			count = jsonArray.length();
		}
		if (count == 0) {
			topicsCommentZanView.setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
		} else {
			// Each slot gets a fifth of the row width minus 10, which leaves room for a fifth
			// "more" slot.
			int width = topicsCommentZanView.getWidth() / 5 - 10;
			for (int i = 0; i < count; i++) {
				final JSONObject temp = (JSONObject) jsonArray.get(i);
				View parent = LayoutInflater.from(this).inflate(R.layout.zan_list_head_item, null);

				ImageView imageView = (ImageView) parent.findViewById(R.id.head_image);

				if ("1".equals(temp.optString("isstart"))) {
					parent.findViewById(R.id.starImageView).setVisibility(View.VISIBLE);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.topMargin = 10;
				layoutParams.bottomMargin = 10;
				parent.setLayoutParams(layoutParams);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
						intent.putExtra("targetUserId", temp.optString("userid"));
						startActivity(intent);
					}
				});

				// An empty head image URL falls back to the default avatar instead of loading a
				// picture.
				String url = temp.getString("headimg");
				if (url != null && !url.isEmpty()) {
					imageLoader.displayImage(temp.getString("headimg"), imageView);
				} else {
					imageView.setImageResource(R.drawable.default_male);
				}
				topicsCommentZanView.addView(parent);

				// On the fourth avatar, if there are more than four likers, a three-dot image is
				// appended that opens the full liker list for this topic with type "1", and the
				// loop ends.
				if (i == 3 && jsonArray.length() > 4) {
					ImageView imageView2 = new ImageView(getApplicationContext());
					imageView2.setLayoutParams(layoutParams);
					imageView2.setImageResource(R.drawable.ic_threedot);
					imageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), ZanListActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("type", "1");
							startActivity(intent);
						}
					});
					topicsCommentZanView.addView(imageView2);
					break;
				}
			}
		}
	}
}
