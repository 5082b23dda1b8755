/*
 * Serves as a menu of travel tools in which each handler starts another screen. Two handlers open
 * their own activities directly. The others open WebViewActivity with a bundle holding
 * requestCommand GeneralNews, the label as title and the same label URL-encoded as name, so one
 * web screen serves every topic and only the bundle tells the topics apart. The visa handler alone
 * also sets isOpenPhone.
 */
package com.braroria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braroria.app.common.activity.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TravelToolsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_traveltools);
	}

	/**
	 * Takes a View so it can serve as a click handler; it runs the superclass back handling, which
	 * by default finishes this activity.
	 */
	public void back(View view) {
		super.onBackPressed();
	}

	// 货币兑换
	@SuppressWarnings("unused")
	public void callCash(View view) {
		// Starts the exchange screen with no extras, so that screen gets nothing from this one.
		Intent intent = new Intent(TravelToolsActivity.this,
				com.braroria.app.CashExchangeActivity.class);
		startActivity(intent);
	}

	// 当地时间
	@SuppressWarnings("unused")
	public void callLocalTime(View view) {
		Intent intent = new Intent(TravelToolsActivity.this,
				com.braroria.app.WorldTimeActivity.class);
		startActivity(intent);
	}

	// 旅游季节
	@SuppressWarnings("unused")
	public void callSeason(View view) {
		// The web screen learns which content to show only from this bundle; between these topic
		// handlers only title and name differ.
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "旅游季节");
		try {
			// The label is percent-encoded from its UTF-8 bytes; for example 交通 becomes
			// %E4%BA%A4%E9%80%9A. Every Java platform must support UTF-8, so the catch branch is
			// not expected to run; if it did, the bundle would be sent without name.
			bundle.putString("name", URLEncoder.encode("旅游季节", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 航空信息
	@SuppressWarnings("unused")
	public void callPlane(View view) {
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "航空信息");
		try {
			bundle.putString("name", URLEncoder.encode("航空信息", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 交通
	@SuppressWarnings("unused")
	public void callTraffic(View view) {
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "交通");
		try {
			bundle.putString("name", URLEncoder.encode("交通", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 签证
	@SuppressWarnings("unused")
	public void callPassport(View view) {
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "签证");
		// Only this topic sets isOpenPhone, so the web screen receives a flag here that the other
		// topics leave unset.
		bundle.putBoolean("isOpenPhone", true);
		try {
			bundle.putString("name", URLEncoder.encode("签证", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 退税
	@SuppressWarnings("unused")
	public void callTaxfree(View view) {
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "退税");
		try {
			bundle.putString("name", URLEncoder.encode("退税", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 邮政通讯
	@SuppressWarnings("unused")
	public void callPostBox(View view) {
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "邮政通讯");
		try {
			bundle.putString("name", URLEncoder.encode("邮政通讯", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 紧急电话
	@SuppressWarnings("unused")
	public void callEmergency(View view) {
		Intent intent = new Intent(TravelToolsActivity.this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestCommand", "GeneralNews");
		bundle.putString("title", "紧急电话");
		try {
			bundle.putString("name", URLEncoder.encode("紧急电话", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
