/*
 * Web-view screen that fetches and shows text for one local or city entry. onCreate reads localId,
 * type and keyword from the intent, titles the page with keyword and calls loadMyOwn; loadData is
 * left empty. Type "2" selects the city command and anything else the local one, with keyword
 * URL-encoded as the name. The response's data.content is displayed when present, and phone
 * opening is enabled when keyword equals the local_note string.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;

import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.util.CallApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalOtherInfoActivity extends WebViewActivity {

	String localId;
	String type;
	String keyword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		localId = intent.getStringExtra("localId");
		type = intent.getStringExtra("type");
		keyword = intent.getStringExtra("keyword");
		mAppTitle.setText(keyword);
		loadMyOwn();
	}
	
	@Override
	protected void loadData() throws JSONException {
		
	}
	
	void loadMyOwn() {
		Map<String, String> param = new HashMap<String, String>();
		if ("2".equals(type)) {
			param.put("requestCommand", "CityOtherInfo");
		} else {
			param.put("requestCommand", "LocalOtherInfo");
		}
		param.put("id", localId);
		try {
			// UTF-8 is a charset every Java platform must support, so this encoding name is always
			// accepted.
			param.put("name", URLEncoder.encode(keyword, "UTF-8"));
			CallApi.callApi(param, new CallApi.ApiResponseListener() {
				
				@Override
				public void onSuccess(JSONObject response) {
					if (keyword.equals(getString(R.string.local_note))) {
						setIsOpenPhone(true);
					}
					// optJSONObject returns null for a missing or non-object "data", so nothing is
					// displayed in that case.
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						String msg = data.optString("content");
						display(msg);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
		
	}
}
