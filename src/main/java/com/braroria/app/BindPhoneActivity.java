/*
 * Collects a phone number or an email address and binds it to the current user. onCreate shows
 * phone mode when the "type" extra is "1" and email mode for any other value. onClick applies the
 * email pattern only when type is "2" and the eleven-digit pattern for every other value. Valid
 * input is sent as a BindInfo request. On success the entered value goes back to the caller as the
 * "content" extra with RESULT_OK, and the screen closes.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		
		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setOnClickListener(this);
		
		contentEdit = (EditText) findViewById(R.id.content_edittext);
		
		// 判断用户是绑定手机号还是邮箱
		type = getIntent().getStringExtra("type");
		if("1".equals(type)){
			mAppTitle.setText(R.string.title_bind_phone);
			contentEdit.setHint(R.string.prompt_input_phone);
			// Brings up the phone keypad; email mode keeps the layout's input type.
			contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			mAppTitle.setText(R.string.title_bind_email);
			contentEdit.setHint(R.string.prompt_input_email);
		}
	}

	@Override
	public void onClick(View v) {
		final String content = contentEdit.getText().toString();
		
		if("2".equals(type)){
			// 验证邮箱地址正确性
			String strPattern = "[A-Za-z0-9_]+([-+.][A-Za-z0-9_]+)*@[A-Za-z0-9_]+([-.][A-Za-z0-9_]+)*\\.[A-Za-z0-9_]+([-.][A-Za-z0-9_]+)*";
			
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(content);
	        if(!m.matches()){
				Toast.makeText(getApplicationContext(), R.string.prompt_input_correct_email, Toast.LENGTH_SHORT).show();
				return;
	        }
		} else {
			// matches() needs the whole string to be exactly eleven digits, so a ten-digit entry
			// or one with a leading + or a space fails.
			String strPattern = "\\d{11}";
			
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(content);
	        if(!m.matches()){
				Toast.makeText(getApplicationContext(), R.string.prompt_input_correct_phone, Toast.LENGTH_SHORT).show();
				return;
	        }
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "BindInfo");
		map.put("userid", BraroRia.userId);
		map.put("info", content);
		// The type is sent back unchanged so the request says which kind of value info holds.
		map.put("type", type);
		
		CallApi.callApi(map, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject result) {
				Intent intent = new Intent();  
		        // The caller receives the bound value through this extra in its onActivityResult.
		        intent.putExtra("content", content);  
		        setResult(RESULT_OK, intent);  
		        finish();
			}
			
			@Override
			public void onFail(JSONObject result) {
				Log.e(TAG, result.toString());
				// On failure the screen stays open and shows the message field from the failed
				// result.
				Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
