/*
 * Serves as the home screen. It registers itself with BraroRia.instance, fetches banner images for
 * the SlideShowView and starts each feature screen from an icon click. Several clicks post the
 * start through a Handler with zero delay and turn off the transition animation. Umeng analytics
 * is told of each resume and pause.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.braroria.app.common.view.SlideShowView;
import com.braroria.app.util.CallApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BraroriaApp的入口页面（最开始的画面） 
 * 
 */
public class FrontPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_front_page);
		// This context is registered with BraroRia.instance here and removed in onDestroy. The two
		// calls must stay paired.
		BraroRia.instance.putCtx(this);
		// 广告轮播条
		SlideShowView ssv = (SlideShowView) findViewById(R.id.slideshowView);

		// 传送给服务器的参数
		HashMap<String, String> map = new HashMap<String, String>();
		// Each banner entry gives an image url and an "id,url" string used for statistics, so id 7
		// with url u gives "7,u".
		map.put("requestCommand", "HomePageImg");
		CallApi.callApi(map, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONArray jsonArray = response.optJSONArray("data");
				// Without a data array the banner is never started.
				if (jsonArray != null) {
					// 返回轮播条数组
					String[] imgUrls = new String[jsonArray.length()];
					String[] cData = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						imgUrls[i] = jsonObject.optString("img");
						cData[i] = jsonObject.optString("id") + ","
								+ jsonObject.optString("url");// 统计的键值对
					}

					// 开启轮播
					ssv.play(imgUrls, cData, true);
				}
			}

		});
	}

	/**
	 * 监听返回按键
	 */
	@Override
	public void onBackPressed() {
		// The back key calls BraroRia.instance.exit() instead of only finishing this screen.
		BraroRia.instance.exit();
	}

	/* 根据不同的点击产生响应 */
	/**************************************************************************************************/

	/**
	 * 点击“我身边”图标时的响应
	 */
	public void clickMySideIcon(View view) {
		Log.i("ClickEvent", "点击了我身边图标");
		startActivity(new Intent(FrontPageActivity.this,
				MySideSearchActivity.class));
	}

	/**
	 * 点击“朋友圈”图标时的响应
	 */
	public void clickMyFriendsIcon(View view) {
		Log.i("ClickEvent", "点击了朋友圈图标");
		startActivity(new Intent(FrontPageActivity.this, MyFriendsActivity.class));
	}

	/**
	 * 点击“目的地”图标时的响应
	 */
	public void clickDestinationIcon(View view) {
		Log.i("ClickEvent", "点击了目的地图标");
		final FrontPageActivity activity = this;
		// The zero-delay post runs the start only after the current click has been handled on the
		// main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(activity,
						LocalListActivity.class);
				// Opens the destination list with D_LOCAL as its default type, while the bottom
				// Destination icon passes none.
				intent.putExtra("defaultType",
						LocalListActivity.D_LOCAL);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}, 0);

	}

	/**
	 * 点击“旅行工具”图标时的响应
	 */
	public void clickTravelToolsIcon(View view) {
		Log.i("ClickEvent", "点击了旅行工具图标");
		startActivity(new Intent(FrontPageActivity.this,
				TravelToolsActivity.class));
	}

	/**
	 * 点击底部"Home"按钮（Home即本画面）图标时的响应
	 */
	public void clickBottomHomeIcon(View view) {
		// Only logs, since this screen is already the home screen.
		Log.i("ClickEvent", "点击了底部Home按钮");
	}

	/**
	 * 点击底部"Topic"按钮图标时的响应
	 */
	public void clickBottomTopicIcon(View view) {
		// 底部图标“问话”单击效果
		Log.i("ClickEvent", "点击了底部Topic按钮");
		final FrontPageActivity activity = this;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(activity, SelectedTopicsListActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 0);
	}

	/**
	 * 点击底部"Destination"按钮图标时的响应
	 */
	public void clickBottomDestinationIcon(View view) {
		// 底部图标“目的地”单击效果
		Log.i("ClickEvent", "点击了底部Dest按钮");
		final FrontPageActivity activity = this;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(activity, LocalListActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 0);
	}

	/**
	 * 点击底部"我的"按钮图标时的响应
	 */
	public void clickBottomMyPageIcon(View view) {
		// 底部图标“我的”单击效果
		Log.i("ClickEvent", "点击了底部‘我的’按钮");
		final FrontPageActivity activity = this;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(activity, MyProfileActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 0);
	}

	/**
	 * 点击翻译图标时的响应
	 */
	public void clickBottomTranslationIcon(View view) {
		startActivity(new Intent(FrontPageActivity.this,
				TransLationActivity.class));
		// The new screen opens with no transition animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * 友盟统计
	 */
	public void onResume() {
		super.onResume();
		// Each resume is reported to Umeng, and onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		BraroRia.instance.removeCtx(this);
	}
	
}
