/*
 * Shows five switches for the user's push notification categories and keeps them in step with the
 * server. getState fetches all five states as one comma-separated message and sets the switches
 * from it. After that, each toggle sends SetPushState with that switch's type number and the new
 * state. The flg field makes toggles report to the server only after the fetched states have been
 * applied.
 */
package com.braroria.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPushStateActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private Switch switch1, switch2, switch3, switch4, switch5;
	/**
	 * Stays false until the fetched states are set, so the setChecked calls in getState do not
	 * send each state back to the server. Once true it is never cleared.
	 */
	private boolean flg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_push_state);

		switch1 = (Switch) findViewById(R.id.selected_content_push_btn);
		switch2 = (Switch) findViewById(R.id.private_message_push_btn);
		switch3 = (Switch) findViewById(R.id.new_fans_push_btn);
		switch4 = (Switch) findViewById(R.id.receive_comment_push_btn);
		switch5 = (Switch) findViewById(R.id.receive_zan_push_btn);

		switch1.setOnCheckedChangeListener(this);
		switch2.setOnCheckedChangeListener(this);
		switch3.setOnCheckedChangeListener(this);
		switch4.setOnCheckedChangeListener(this);
		switch5.setOnCheckedChangeListener(this);
		mBtnFn.setVisibility(View.INVISIBLE);

		// 获取推送状态
		getState();
	}

	private void getState() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "GetPushState");
		map.put("userid", BraroRia.userId);
		CallApi.callApi(map, new CallApi.ApiResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				if (response.optString("message") != null) {
					// The message holds five values in switch order. Example: "1,0,1,1,0" turns on
					// switches 1, 3 and 4 and turns off 2 and 5.
					String[] dataArray = response.optString("message").split(
							",");
					setChecked(switch1, dataArray[0]);
					setChecked(switch2, dataArray[1]);
					setChecked(switch3, dataArray[2]);
					setChecked(switch4, dataArray[3]);
					setChecked(switch5, dataArray[4]);
					flg = true;

				}
			}

			@Override
			public void onFail(JSONObject response) {
				Log.e(TAG, response.toString());
				Toast.makeText(getApplicationContext(),
						response.optString("message"), Toast.LENGTH_SHORT)
						.show();
			};
		});
	}

	private void setChecked(Switch btn, String state) {
		// Only the exact string "1" means on. Any other value, such as "0" or a space-padded "1",
		// turns the switch off.
		if ("1".equals(state)) {
			btn.setChecked(true);
		} else {
			btn.setChecked(false);
		}
	}

	private void setState(String type, String state) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("requestCommand", "SetPushState");
		map.put("userid", BraroRia.userId);
		map.put("type", type);
		map.put("state", state);

		CallApi.callApi(map, new CallApi.ApiResponseListener() {

			// Nothing to do on success, since the switch already shows the new state. On failure
			// the switch is not reverted, and the server's message is shown as a toast.
			@Override
			public void onSuccess(JSONObject response) {

			}

			@Override
			public void onFail(JSONObject response) {
				Log.e(TAG, response.toString());
				Toast.makeText(getApplicationContext(),
						response.optString("message"), Toast.LENGTH_SHORT)
						.show();
			};
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String type = null;
		// Maps each switch to its category number on the server, in the same order as the fetched
		// message.
		switch (buttonView.getId()) {
		case R.id.selected_content_push_btn:
			type = "1";
			break;
		case R.id.private_message_push_btn:
			type = "2";
			break;
		case R.id.new_fans_push_btn:
			type = "3";
			break;
		case R.id.receive_comment_push_btn:
			type = "4";
			break;
		case R.id.receive_zan_push_btn:
			type = "5";
			break;
		}
		// Example: once the states are loaded, turning off the private-message switch sends type
		// "2" with state "0".
		if (flg) {
			if (isChecked) {
				setState(type, "1");
			} else {
				setState(type, "0");
			}
		}
	}
}
