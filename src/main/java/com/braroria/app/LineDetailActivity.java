/*
 * Web view screen for one line, reading its id and title from the launching intent and showing the
 * title. The content comes from a LineDetail API call made in onCreate, while the base class's
 * loadData hook is left empty. The data.content string from the response is handed to display.
 */
package com.braroria.app;

import android.content.Intent;
import android.os.Bundle;

import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.util.CallApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LineDetailActivity extends WebViewActivity {

    String lineId;
    String title;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        lineId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");

        mAppTitle.setText(title);
        loadMyOwn();
    }

    @Override
    protected void loadData() throws JSONException {
    }

    void loadMyOwn() {
        Map<String, String> param = new HashMap<>();
        param.put("requestCommand", "LineDetail");
        param.put("id", lineId);
        CallApi.callApi(param, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without a data object leaves the page as it is; a missing content
                // field gives an empty string from optString.
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    String msg = data.optString("content");
                    display(msg);
                }
            }
        });
    }
}
