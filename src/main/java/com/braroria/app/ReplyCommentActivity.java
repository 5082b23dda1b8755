/*
 * Sends a reply to the comment whose id arrived in the "id" extra. Empty text only shows a prompt.
 * Otherwise the activity builds a ComTopics request with the user id, that id, type "3" and the
 * URL-encoded text. The server's message is shown as a toast on both success and failure, and only
 * success closes the screen.
 */
package com.braroria.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论. Started with the "id" of the comment to reply to. The reply goes out as the comment
 * screens send theirs: ComTopics with type "3" and the comment id, so it joins that comment's thread.
 */
public class ReplyCommentActivity extends BaseActivity {
	/**
	 * Read once in onCreate and sent unchanged with each attempt.
	 */
	private String id;
	private EditText commentContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		mBtnFn.setVisibility(View.INVISIBLE);
		id = getIntent().getStringExtra("id");
		commentContent = (EditText) findViewById(R.id.comment_content);
	}

	public void sendCommentClick(View view) {
		String content = commentContent.getText().toString();
		// Only zero-length text is rejected; spaces alone pass.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.prompt_comment, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("requestCommand", "ComTopics");
			json.put("userid", BraroRia.userId);
			json.put("id", id);
			json.put("type", "3");
			// The text is URL-encoded as UTF-8 before going into the JSON, so "a b" is sent as
			// "a+b".
			json.put("content", URLEncoder.encode(content, "UTF-8"));
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CallApi.callApi(json, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				// The screen closes only on success, so after a failure the typed text stays for
				// another try.
				finish();
			}

			@Override
			public void onFail(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
