/*
 * Lets the user edit either a nickname (type "1", at most 15 characters) or a signature (any other
 * type, at most 70) and hands the text back to the caller. onCreate fills the field from the
 * "content" extra and picks the limit and labels. The watcher updates a live counter. onClick
 * validates the text and returns it under "content" with RESULT_OK.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;

public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText contentEdit;
	private String type; // 修改内容的类型，1：昵称、其他：签名
	private TextView charNumText;

	private int maxLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		// The base activity's function button acts as save and is routed to onClick.
		mBtnFn.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.content_edittext);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		contentEdit.setText(intent.getStringExtra("content"));
		charNumText = (TextView) findViewById(R.id.content_textview);
		if ("1".equals(type)) {
			maxLength = 15;
			mAppTitle.setText(R.string.title_edit_nickname);
			charNumText.setText(R.string.prompt_not_more_than_fifteen);
		} else {
			maxLength = 70;
			contentEdit.setHint(R.string.prompt_input_signature);
			mAppTitle.setText(R.string.title_edit_signature);
			charNumText.setText(R.string.prompt_not_more_than_seventy);
		}
		// The listener is added after setText, so the initial content does not update the counter;
		// the label keeps its static prompt until the first edit.
		contentEdit.addTextChangedListener(new EditChangedListener());
	}

	@Override
	public void onClick(View v) {
		String text = contentEdit.getText().toString();

		if ("1".equals(type)) {
			// A nickname must be non-blank and 2 to 15 characters long; "a" fails the minimum, and
			// a 16-character name fails the maximum.
			if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						R.string.prompt_content_not_correct, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (text.length() < 2) {
				Toast.makeText(getApplicationContext(),
						R.string.prompt_least_char_num_nickname,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (text.length() > maxLength) {
				Toast.makeText(getApplicationContext(),
						"不能超过" + maxLength + "个字", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else if (!TextUtils.isEmpty(text) && text.length() > maxLength) {
			Toast.makeText(getApplicationContext(), "不能超过" + maxLength
					+ "个字", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("content", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Only onTextChanged changes the UI; the other two callbacks log or do nothing.
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "输入文字后的状态");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i(TAG, "输入文字中的状态，count:" + count);
			Log.i(TAG, "输入文字中的状态，s.length():" + s.length());
			Log.i(TAG, "输入文字中的状态，start:" + start);
			Log.i(TAG, "输入文字中的状态，before:" + before);
			// Empty input shows the full allowance; e.g. a nickname with 5 characters shows 10
			// remaining, and above the limit the label turns red.
			if (s.length() == 0) {
				charNumText.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				charNumText.setText("还剩" + maxLength + "个字");
			}
			else {
				// A one-character nickname shows the minimum-length prompt in red instead of a
				// remaining count.
				if ("1".equals(type) && s.length() < 2) {
					charNumText.setTextColor(getResources().getColor(
							R.color.red));
					charNumText
							.setText(R.string.prompt_least_char_num_nickname);
				} else if (s.length() <= maxLength) {
					charNumText.setTextColor(getResources().getColor(
							android.R.color.darker_gray));
					charNumText.setText("还能输入" + (maxLength - s.length()) + "字符");
				} else {
					charNumText.setTextColor(getResources().getColor(
							R.color.red));
					charNumText.setText("超过");
				}
			}

		}
	}
}
