package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题/游记详情. Started with "id" and "selectedType" ("1" topic, "2" travel note).
 * The tree has no command that fetches one topic or travel note, so this page shows what the
 * comment screens' own commands give: the picture, title, like count and like state from
 * TopicsComList1 / TravelsComList1, and the comment count (totalcount) of TopicsComList2 /
 * TravelsComList2. The like button likes or cancels with OperationTopicsZan / OperationTravelsZan;
 * the comment button opens TopicsCommentListActivity / TravelsCommentListActivity for a result and
 * shows the counts and like state they hand back. Collecting and sharing are not offered here.
 */
public class SelectedDetailActivity extends BaseActivity {
	private static final int REQUEST_COMMENTS = 1;

	private String id;
	private boolean isTopic;
	private ImageView picView, zanSrc;
	private TextView titleView, zanTxt, commentTxt;
	private String isZan;
	private int zanCount, commentCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics_detail);
		mBtnFn.setVisibility(View.INVISIBLE);

		id = getIntent().getStringExtra("id");
		isTopic = !"2".equals(getIntent().getStringExtra("selectedType"));

		picView = (ImageView) findViewById(R.id.headimage);
		titleView = (TextView) findViewById(R.id.travel_title);
		zanSrc = (ImageView) findViewById(R.id.zan_src);
		zanTxt = (TextView) findViewById(R.id.zan_txt);
		commentTxt = (TextView) findViewById(R.id.comment_txt);

		loadDetail();
		loadCommentCount();
	}

	// 图片、标题、点赞数
	private void loadDetail() {
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", isTopic ? "TopicsComList1" : "TravelsComList1");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("data");
					imageLoader.displayImage(data.getString("pic"), picView);
					titleView.setText(data.optString("name"));
					showZan(data.getInt("zancount"), data.getString("iszan"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 评论数: the first page of the comment list carries the total
	private void loadCommentCount() {
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", isTopic ? "TopicsComList2" : "TravelsComList2");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
			json.put("index", 10);
			json.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					showCommentCount(response.getInt("totalcount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showZan(int count, String zan) {
		zanCount = count;
		isZan = zan;
		zanTxt.setText("赞 " + zanCount);
		zanSrc.setImageResource("1".equals(isZan) ? R.drawable.like_yes : R.drawable.like_no);
	}

	private void showCommentCount(int count) {
		commentCount = count;
		commentTxt.setText("评论 " + commentCount);
	}

	/**
	 * "1" likes and "2" cancels, by the state shown; the page then reloads the count and state.
	 */
	public void zanClick(View view) {
		final boolean cancel = "1".equals(isZan);
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", isTopic ? "OperationTopicsZan" : "OperationTravelsZan");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
			json.put("type", cancel ? "2" : "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), cancel ? R.string.dialogue_cancel_zan
						: R.string.dialogue_zan_success, Toast.LENGTH_SHORT).show();
				loadDetail();
			}
		});
	}

	public void commentClick(View view) {
		Intent intent = new Intent(this, isTopic ? TopicsCommentListActivity.class : TravelsCommentListActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, REQUEST_COMMENTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the comment screens hand back their latest counts and like state
		if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK && data != null) {
			showCommentCount(data.getIntExtra("commentCount", commentCount));
			showZan(data.getIntExtra("zanCount", zanCount), data.getStringExtra("isZan"));
		}
	}
}
