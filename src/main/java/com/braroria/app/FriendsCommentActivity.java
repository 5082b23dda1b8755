/*
 * Shows one discussion topic's header, its like list and its paged comments, and lets the user
 * like or unlike the topic and post comments or replies. onCreate fetches the header through
 * loadCommentList1 and the first comment page through loadCommentList2. Both reply handlers write
 * into the shared count fields and views. The adapter keeps the next page number and the total
 * page count, which onTouch and loadMore check before asking for more. Liking reloads only the
 * header counts, while sending a comment clears the list and reloads it from page one. Both back
 * routes hand the latest counts and like state back to the caller.
 */
package com.braroria.app;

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

import com.braroria.app.adapter.FocusedCommentListAdapter;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.view.ListViewForScrollView;
import com.braroria.app.util.CallApi;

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
 * 我的问话/交流精华贴 特定话题的评论列表画面，带赞列表显示
 * 
 */
public class FriendsCommentActivity extends BaseActivity implements
		android.view.View.OnTouchListener {

	private ListViewForScrollView commentList;

	private ScrollView mScrollView;

	private FocusedCommentListAdapter myAdaper;

	/**
	 * Comment rows, one string map per comment, appended page by page; the list is created in
	 * initData, after the adapter has been built.
	 */
	private List<Map<String, String>> dataList;

	private ImageView topicsImage;// 话题的头像

	private ImageView zanImageView;// 头像下方的点赞图标

	private TextView comment;// 讨论内容

	private TextView commentCountTxt;// 评论数量

	private TextView zanCountTxt;// "赞"数量

	private EditText commentContent;// 输入评论内容

	/**
	 * Taken from the last server reply and returned to the caller by goBack.
	 */
	private int commentCount;// 评论数量

	private int zanCount;// "赞"数量

	/**
	 * "1" when the current user has liked the topic; any other value, including null, is treated
	 * as not liked.
	 */
	private String isZan;// 自己"赞"状态
	
	// 当前触摸过程中的滑动次数，抬起时大于0表示发生过滑动
	private int index = 0;

	private LinearLayout topicsCommentZanView;// 评论列表中赞列表布局

	private String id;// 第三级话题Id

	private String typeOfComeFrom;// 1:我的问话，2:交流精华贴

	/**
	 * Returned unchanged in goBack so the caller can match the result to its own row.
	 */
	private String dataIndex;//第几个

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focused_comment_list);
		mBtnFn.setVisibility(View.INVISIBLE);// 右上角按钮不可见
		mAppTitle.setText(R.string.title_comment);// 头部标题

		Intent intent = getIntent();
		// 第三级话题Id
		id = intent.getStringExtra("id");
		dataIndex = intent.getStringExtra("dataIndex");
		String type = intent.getStringExtra("type");
		// typeOfComeFrom stays null when the type extra is neither "1" nor "2".
		if ("1".equals(type)) {
			typeOfComeFrom = "1";
		} else if ("2".equals(type)) {
			typeOfComeFrom = "2";
		}

		// 话题的头像
		topicsImage = (ImageView) findViewById(R.id.headimage);
		// 讨论内容
		comment = (TextView) findViewById(R.id.comment);
		// "赞"数量
		zanCountTxt = (TextView) findViewById(R.id.zan_count_txt);
		// 评论数量
		commentCountTxt = (TextView) findViewById(R.id.comment_count_txt);
		// 评论列表中赞列表布局
		topicsCommentZanView = (LinearLayout) findViewById(R.id.topic_comment_zan_view);
		// 评论列表
		commentList = (ListViewForScrollView) findViewById(R.id.comment_list);
		// 头像下方的点赞图标
		zanImageView = (ImageView) findViewById(R.id.zan_image_btn);
		// 输入评论内容
		commentContent = (EditText) findViewById(R.id.comment_content);

		// 加载讨论列表上部分
		loadCommentList1(true);

		/*
		 * 为滚动视图绑定OnTouchListener，
		 * 
		 * 滑动后抬起时如果已滚动到底部，
		 * 
		 * 继续加载下页数据。
		 */
		mScrollView = (ScrollView) findViewById(R.id.topics_comment_scroll);
		mScrollView.setOnTouchListener(this);

		//设置评论列表适配器
		myAdaper = new FocusedCommentListAdapter(this, dataList, imageLoader,
				BraroRia.userId, commentContent);
		commentList.setAdapter(myAdaper);

		// initData creates dataList and requests page one; the adapter receives the list through
		// setDataList when that page arrives.
		initData();
	}

	
	/**
	 * 加载讨论列表上部分
	 */
	private void loadCommentList1(final boolean firstLoadFlg) {

		// 传送给服务器的参数
		JSONObject json = new JSONObject();
		// A JSONException here only prints the stack trace, and the request is still sent with the
		// keys already set.
		try {
			json.put("requestCommand", "TalkZanList");
			json.put("id", id);
			json.put("type", typeOfComeFrom);
			json.put("userid", BraroRia.userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject jsonObject;
				try {
					jsonObject = response.getJSONObject("data");
					// "赞"数量
					zanCount = jsonObject.getInt("zancount");
					zanCountTxt.setText("赞 " + zanCount);
					// 自己"赞"状态
					isZan = jsonObject.getString("iszan");
					// 自己点赞状态对应点赞图标
					if ("1".equals(isZan)) {
						zanImageView.setImageResource(R.drawable.like_yes);
					} else {
						zanImageView.setImageResource(R.drawable.like_no);
					}
					
					// Only the first load sets the avatar, the text and the like list; addZanlist
					// appends views without removing old ones, so a later call would add them
					// again.
					if(firstLoadFlg) {
						// 讨论发起者的头像
						imageLoader.displayImage(jsonObject.getString("pic"),
								topicsImage);
						// 讨论内容
						String comm = jsonObject.getString("name");
						// Longer text is cut, so a 60-character text shows its first 50 characters
						// followed by "...".
						if (comm.length() > 50) {
							comm = comm.substring(0, 50) + "...";
						}
						comment.setText(comm);
	
						// 点赞布局
						addZanlist(jsonObject);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	private void initData() {
		dataList = new ArrayList<Map<String, String>>();
		// 加载讨论列表下部分（评论列表）
		loadCommentList2(1, true);
	}
	
	/**
	 * 加载讨论列表下部分（评论列表）
	 */
	private void loadCommentList2(int page, final boolean firstFlg) {
		// 传送给服务器的参数
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "TalkComList");
			json.put("id", id);
			json.put("type", typeOfComeFrom);
			json.put("userid", BraroRia.userId);
			// Asks for pages of 10 comments; the page count starts at 1.
			json.put("index", 10);
			json.put("page", page);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// 评论数量
					commentCount = response.getInt("totalcount");
					commentCountTxt.setText("评论 " + commentCount);
					// 所有评论列表json数据
					JSONArray jsonArray = response.getJSONArray("data");
					// 评论列表
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> data = new HashMap<String, String>();
							JSONObject temp = (JSONObject) jsonArray.get(i);
							// Each comment object is flattened into a map of string values, one
							// entry per JSON key.
							Iterator<String> it = temp.keys();
							while (it.hasNext()) {
								String key = it.next();
								data.put(key, temp.getString(key));
							}
							dataList.add(data);
						}
						//更新话题列表
						myAdaper.setDataList(dataList);
						
						// The total page count is read only on a first load, which includes the
						// reload after posting. The page number then moves up by one, so after
						// page 1 the next loadMore asks for page 2.
						if(firstFlg) {
							//总页数
							myAdaper.setTotalPage(response.getInt("totalpage"));
						}
						//下页页码
						myAdaper.setPageNum(myAdaper.getPageNum() + 1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * "赞"or取消赞
	 * 
	 * @param view
	 */
	public void zanOrCancelClick(View view) {
		// Sends the opposite of the current state: type "1" adds a like and "2" removes an
		// existing one.
		String type = "1";// "赞"状态
		if ("1".equals(isZan)) {
			// "取消赞"状态
			type = "2";
		}
		// 传送给服务器的参数
		JSONObject json = new JSONObject();
		try {
			// 讨论 "赞"or"取消赞"
			json.put("requestCommand", "OperationTalkZan");
			json.put("id", id);
			// sign depends on the origin, "1" for origin 1 and "4" for origin 2; no sign is sent
			// when the origin is unset.
			if ("1".equals(typeOfComeFrom)) {
				json.put("sign", "1");
			}
			if ("2".equals(typeOfComeFrom)) {
				json.put("sign", "4");
			}
			json.put("userid", BraroRia.userId);
			json.put("type", type);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// isZan still holds the state from before the request, so an earlier like means
				// this call removed it.
				if ("1".equals(isZan)) {
					Toast.makeText(getApplicationContext(),
							R.string.dialogue_cancel_zan, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.dialogue_zan_success, Toast.LENGTH_SHORT)
							.show();
				}
				// Reloads only the counts, the like state and the icon, which also updates isZan
				// for the next tap.
				loadCommentList1(false);
			}
		});
	}

	
	/**
	 * 发送评论
	 * 
	 * @param view
	 */
	public void sendCommentClick(View view) {
		// 输入的评论内容
		String content = commentContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.prompt_comment, Toast.LENGTH_SHORT)
					.show();
		} else {
			// 传送给服务器的参数
			JSONObject json = new JSONObject();
			try {
				// 发送评论
				json.put("requestCommand", "ComTopics");
				// When the adapter holds a comment id, the post is a reply to that comment with
				// type "3". Otherwise it goes to the topic with type "4" or "5" by origin, and
				// with no type when the origin is unset.
				json.put("userid", BraroRia.userId);
				// 评论ID
				String commentId = myAdaper.getCommentId();
				// 如果评论ID非空，即针对某具体评论进行回复
				if(commentId != null && !commentId.isEmpty()) {
					json.put("id", commentId);
					// 回复他人
					json.put("type", "3");
				} else {
					json.put("id", id);
					if ("1".equals(typeOfComeFrom)) {
						json.put("type", "4");
					}
					if ("2".equals(typeOfComeFrom)) {
						json.put("type", "5");
					}
				}
				// URLEncoder turns the text into UTF-8 percent escapes, so a space is sent as "+".
				json.put("content", URLEncoder.encode(content, "UTF-8"));

			} catch (Exception e) {
				// Catching Exception also covers the encoding exception that URLEncoder.encode
				// declares.
				e.printStackTrace();
			}

			CallApi.callApi(json, new CallApi.ApiResponseListener() {
				@Override
				public void onSuccess(JSONObject response) {
					Toast.makeText(getApplicationContext(),
							response.optString("message"), Toast.LENGTH_SHORT)
							.show();
					// 清空输入框，且输入框失去焦点
					commentContent.clearFocus();
					commentContent.setText("");
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentContent.getWindowToken(),
							0);
					// 重新加载评论列表
					dataList.clear();
					// Clearing the rows first keeps page one from being appended to the old rows.
					myAdaper.notifyDataSetChanged();
					// 重新从第一页加载，页码随之复位
					myAdaper.setPageNum(1);
					// firstFlg true makes the handler read the total page count again.
					loadCommentList2(1, true);
				}

				@Override
				public void onFail(JSONObject response) {
					Toast.makeText(getApplicationContext(),
							response.optString("message"), Toast.LENGTH_SHORT)
							.show();
				}

			});
		}

	}

	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// index counts ACTION_MOVE events during one touch, so a plain tap with no movement
			// never starts a load.
			if (index > 0) {
				index = 0;
				// The bottom counts as reached when the content height is at most the scroll
				// offset plus the visible height: content 2000, scrollY 1200 and height 800 give
				// 2000 <= 2000.
				if(mScrollView.getChildAt(0).getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight()) {
					loadMore();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			index++;
			break;
		default:
			break;
		}
		// Returning false leaves the event to the ScrollView, so scrolling still works.
		return false;
	}
	
	
	/**
	 * Requests the adapter's next page while it does not exceed the total: with 3 pages in all,
	 * pages 2 and 3 are loaded and page 4 is skipped.
	 */
	private void loadMore() {
		// 当前加载的页码
		int page = myAdaper.getPageNum();
		// 如果当前加载的页码小于等于总页数
		if (page <= myAdaper.getTotalPage()) {
			loadCommentList2(page, false);
		}
	}
	
	/**
	 * 添加赞列表布局
	 * @param jsonObject
	 * @throws JSONException 
	 */
	private void addZanlist(JSONObject jsonObject) throws JSONException {
		View zanUserLayout;
		ImageView imageView;
		int count;
		// 评论列表中赞列表
		final JSONArray jsonArray = jsonObject.getJSONArray("zanlist");
		// At most four liker avatars are shown.
		if (jsonArray == null) {
			count = 0;
		} else if (jsonArray.length() > 4) {
			count = 4;
		} else {
			count = jsonArray.length();
		}
		if (count != 0) {
			// Each item takes a fifth of the container width minus 10, which leaves room for the
			// three-dot item: a width of 500 gives 90.
			int w = topicsCommentZanView.getWidth() / 5 - 10;

			for (int j = 0; j < count; j++) {
				final JSONObject temp = (JSONObject) jsonArray.get(j);
				zanUserLayout = LayoutInflater.from(this).inflate(
						R.layout.zan_list_head_item, null);
				// 显示赞用户头像
				imageView = (ImageView) zanUserLayout
						.findViewById(R.id.head_image);
				// 如果此人是STAR

				if ("1".equals(temp.optString("isstart"))) {
					// The star badge shows only when isstart is "1".
					zanUserLayout.findViewById(R.id.starImageView)
							.setVisibility(View.VISIBLE);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						w, LinearLayout.LayoutParams.MATCH_PARENT);
				params.topMargin = 10;
				params.bottomMargin = 10;
				zanUserLayout.setLayoutParams(params);
				// Tapping an avatar opens that liker's profile.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								UserProfileActivity.class);
						intent.putExtra("targetUserId", temp.optString("userid"));
						startActivity(intent);
					}
				});

				String url = temp.getString("headimg");
				// An empty head image url falls back to the default avatar.
				if (url != null && !url.isEmpty()) {
					imageLoader.displayImage(temp.getString("headimg"),
							imageView);
				} else {
					imageView.setImageResource(R.drawable.default_male);
				}
				topicsCommentZanView.addView(zanUserLayout);
				// When more than four users liked the topic, a three-dot item that opens the full
				// like list follows the fourth avatar, and the loop ends there.
				if (j == 3 && jsonArray.length() > 4) {
					ImageView imageView2 = new ImageView(
							getApplicationContext());
					imageView2.setLayoutParams(params);
					imageView2.setImageResource(R.drawable.ic_threedot);
					imageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									TalkZanListActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("type", typeOfComeFrom);
							startActivity(intent);
						}
					});

					topicsCommentZanView.addView(imageView2);
					break;
				}
			}
		} else {
			// With no likes, both the like container and the line1 view are hidden.
			topicsCommentZanView.setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
		}
	}

	/**
	 * 点击顶部的"返回"按钮
	 */
	@Override
	public void goBack(View view) {
		// 传值给调用方
		Intent intent = new Intent();
		// The caller receives the latest comment count, like count, like state and its own
		// dataIndex, with RESULT_OK.
		intent.putExtra("commentCount", commentCount);
		intent.putExtra("zanCount", zanCount);
		intent.putExtra("isZan", isZan);
		intent.putExtra("dataIndex", dataIndex);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 点击手机返回按键
	 */
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path, so both back routes set the result.
		goBack(null);
	}
}
