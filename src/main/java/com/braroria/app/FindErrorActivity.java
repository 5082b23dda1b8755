/*
 * Reports an error about one merchant, whose id arrives as the "id" intent extra, sending the
 * user's description to the API as a JSON request. The text must be non-blank and at most 200
 * characters. On success a toast is shown and the screen closes after 1000 ms; on failure the
 * response is logged and the screen stays open.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FindErrorActivity extends BaseActivity {

	private EditText errorInfo;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_error);
		mAppTitle.setText(R.string.txt_find_error);
		mBtnFn.setVisibility(View.INVISIBLE);
		errorInfo = (EditText) findViewById(R.id.error_info);
		Intent intent = getIntent();
		// The id is sent as merchantid; getStringExtra gives null if the extra is missing.
		id = intent.getStringExtra("id");
	}

	public void sendErrorInfo(View v) {
		String content = errorInfo.getText().toString();
		if (TextUtils.isEmpty(content) || content.trim().isEmpty()) {
			Toast.makeText(getApplicationContext(), R.string.prompt_find_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (content.length() > 200) {
			Toast.makeText(getApplicationContext(),
					R.string.prompt_comment_too_many, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "FindError");
			json.put("merchantid", id);
			json.put("userid", BraroRia.userId);
			// The inner try keeps the fields already added if encoding the content fails, while a
			// JSONException skips any puts that remain.
			try {
				json.put("content", URLEncoder.encode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the feedback screen, this passes a JSONObject to CallApi.callApi rather than a
		// map.
		CallApi.callApi(json, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(),
						R.string.prompt_find_error_success, Toast.LENGTH_SHORT)
						.show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}

			@Override
			public void onFail(JSONObject response) {
				Log.e(TAG, response.toString());
				Toast.makeText(getApplicationContext(),
						R.string.prompt_find_error_fail, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
