package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.ShareManager;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题/游记详情. Started with "id" and "selectedType" ("1" topic, "2" travel note).
 * No request command fetches one topic or travel note, so this page shows what the
 * comment screens' own commands give: the picture, title, text, like count and like and collection
 * state from TopicsComList1 / TravelsComList1 (a travel note also its author, start date, days and
 * place), and the comment count (totalcount) of TopicsComList2 / TravelsComList2. The like button
 * likes or cancels with OperationTopicsZan / OperationTravelsZan; the comment button opens
 * TopicsCommentListActivity / TravelsCommentListActivity for a result and shows the counts and like
 * state they hand back. Collect sends OperationCollection with type "2" topic / "3" travel note, as
 * MerchantInfoActivity does for a merchant; share hands the item to ShareManager.
 */
public class SelectedDetailActivity extends BaseActivity {
	private static final int REQUEST_COMMENTS = 1;

	private String id;
	private boolean isTopic;
	private ImageView picView, zanSrc, collectionSrc;
	private TextView titleView, contentView, zanTxt, commentTxt, collectionTxt;
	private String isZan, iscollection, shareImgUrl;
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
		contentView = (TextView) findViewById(R.id.content);
		collectionSrc = (ImageView) findViewById(R.id.collection_src);
		collectionTxt = (TextView) findViewById(R.id.collection_txt);
		zanSrc = (ImageView) findViewById(R.id.zan_src);
		zanTxt = (TextView) findViewById(R.id.zan_txt);
		commentTxt = (TextView) findViewById(R.id.comment_txt);

		loadDetail();
		loadCommentCount();
	}

	// 图片、标题、正文、点赞数、收藏状态；游记另有作者、出发日期、天数、地点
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
					shareImgUrl = data.getString("pic");
					imageLoader.displayImage(shareImgUrl, picView);
					titleView.setText(data.optString("name"));
					contentView.setText(data.optString("content"));
					showZan(data.getInt("zancount"), data.getString("iszan"));
					showCollection(data.optString("iscollection"));
					if (!isTopic) {
						showTravel(data);
					}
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

	// as TravelsCommentListActivity's header shows them
	private void showTravel(JSONObject data) {
		findViewById(R.id.travel_bottom_view).setVisibility(View.VISIBLE);
		String starttime = data.optString("starttime");
		((TextView) findViewById(R.id.starttime)).setText(starttime.length() >= 10 ? starttime.substring(0, 10) : starttime);
		String day = data.optString("day");
		((TextView) findViewById(R.id.day)).setText(TextUtils.isEmpty(day) ? "" : (starttime.isEmpty() ? "" : " / ") + day + "天");
		((TextView) findViewById(R.id.address)).setText(data.optString("address"));
		((TextView) findViewById(R.id.nickname)).setText(data.optString("nickname"));
		imageLoader.displayImage(data.optString("headimg"), (ImageView) findViewById(R.id.head_img));
	}

	private void showCollection(String collection) {
		iscollection = collection;
		collectionSrc.setImageResource("1".equals(iscollection) ? R.drawable.ic_beenhere_on : R.drawable.ic_beenhere_off);
		collectionTxt.setText("1".equals(iscollection) ? R.string.txt_is_collection : R.string.txt_collection);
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

	/**
	 * sign "1" collects and "2" uncollects, by the state shown.
	 */
	public void collectionClick(View view) {
		final boolean cancel = "1".equals(iscollection);
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "OperationCollection");
			json.put("id", id);
			json.put("userid", BraroRia.userId);
			json.put("type", isTopic ? "2" : "3");
			json.put("sign", cancel ? "2" : "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				showCollection(cancel ? "0" : "1");
				Toast.makeText(getApplicationContext(), cancel ? R.string.dialogue_cancel_collection
						: R.string.dialogue_collection_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void shareClick(View view) {
		// the picture comes with the item, so there is nothing to share before it loads
		if (TextUtils.isEmpty(shareImgUrl)) {
			Toast.makeText(this, R.string.share_not_prepared, Toast.LENGTH_LONG).show();
			return;
		}
		ShareManager share = new ShareManager(this) {
			@Override
			public void ShareContents(UMSocialService controller) {
				setShareContents(controller);
			}
		};
		share.openShareDefault(false);
	}

	/** The item's title and picture, linked to the app's share page, on each platform. */
	private void setShareContents(UMSocialService controller) {
		String title = getString(R.string.app_name);
		String content = titleView.getText().toString();
		String shareUrl = getString(R.string.share_url);

		QQShareContent qq = new QQShareContent();
		qq.setShareContent(content);
		qq.setTitle(title);
		qq.setShareImage(new UMImage(this, shareImgUrl));
		qq.setTargetUrl(shareUrl);
		controller.setShareMedia(qq);

		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(content);
		weixin.setTitle(content);
		weixin.setShareImage(new UMImage(this, shareImgUrl));
		weixin.setTargetUrl(shareUrl);
		controller.setShareMedia(weixin);

		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(content);
		circle.setTitle(content);
		circle.setShareImage(new UMImage(this, shareImgUrl));
		circle.setTargetUrl(shareUrl);
		controller.setShareMedia(circle);

		SinaShareContent sina = new SinaShareContent();
		sina.setShareContent(content + " " + shareUrl);
		sina.setTitle(title);
		sina.setShareImage(new UMImage(this, shareImgUrl));
		sina.setTargetUrl(shareUrl);
		controller.setShareMedia(sina);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTitle(title);
		qzone.setShareImage(new UMImage(this, shareImgUrl));
		qzone.setTargetUrl(shareUrl);
		controller.setShareMedia(qzone);
	}

	public void commentClick(View view) {
		Intent intent = new Intent(this, isTopic ? TopicsCommentListActivity.class : TravelsCommentListActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, REQUEST_COMMENTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the comment screens hand back their latest counts and like state, by back key or title bar
		if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK && data != null) {
			showCommentCount(data.getIntExtra("commentCount", commentCount));
			showZan(data.getIntExtra("zanCount", zanCount), data.getStringExtra("isZan"));
		}
	}
}
