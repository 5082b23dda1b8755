/*
 * Sends user feedback with an optional contact e-mail to the API and closes the screen after the
 * server accepts it. sendFeedBack checks the text and the contact format, builds the request map
 * and reports the result by toast.
 */
package com.braroria.app;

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
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText feedBackInfo, emailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		mAppTitle.setText(R.string.txt_feed_back);
		mBtnFn.setVisibility(View.INVISIBLE);
		feedBackInfo = (EditText) findViewById(R.id.feed_back_info);
		emailInfo = (EditText) findViewById(R.id.email_edittext);
	}

	public void sendFeedBack(View v) {
		String content = feedBackInfo.getText().toString();
		// Whitespace-only feedback is rejected the same way as empty feedback; text over 200
		// characters is rejected next.
		if (TextUtils.isEmpty(content) || content.trim().isEmpty()) {
			Toast.makeText(getApplicationContext(),
					R.string.prompt_input_feed_back, Toast.LENGTH_SHORT).show();
			return;
		}

		if (content.length() > 200) {
			Toast.makeText(getApplicationContext(),
					R.string.prompt_comment_too_many, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String contact = emailInfo.getText().toString();
		if (!TextUtils.isEmpty(contact)) {
			String strPattern = "[A-Za-z0-9_]+([-+.][A-Za-z0-9_]+)*@[A-Za-z0-9_]+([-.][A-Za-z0-9_]+)*\\.[A-Za-z0-9_]+([-.][A-Za-z0-9_]+)*";
			Pattern p = Pattern.compile(strPattern);
			Matcher matcher = p.matcher(contact);
			if (!matcher.matches()) {
				Toast.makeText(getApplicationContext(),
						R.string.prompt_error_email, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "Feedback");
		map.put("userid", BraroRia.userId);
		try {
			// Only the content is URL-encoded as UTF-8; the contact is sent as typed.
			map.put("content", URLEncoder.encode(content, "UTF-8"));
			map.put("contact", contact);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CallApi.callApi(map, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				// Shows the server's own "message" text, then finishes after 1000 ms.
				Toast.makeText(getApplicationContext(),
						response.optString("message"), Toast.LENGTH_SHORT)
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
				// The screen stays open, so the user can retry with the same text.
				Log.e(TAG, response.toString());
				Toast.makeText(getApplicationContext(),
						R.string.prompt_feed_back_fail, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
