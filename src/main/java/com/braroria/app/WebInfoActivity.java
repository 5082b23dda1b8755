/*
 * Hands the Intent's HTML string to the inherited display method once the base screen is created.
 */
package com.braroria.app;

import android.os.Bundle;

import com.braroria.app.common.activity.WebViewActivity;

import org.json.JSONException;

/**
 * Shows the HTML passed under Intent_Data_Key.
 */
public class WebInfoActivity extends WebViewActivity {
    public static final String Intent_Data_Key = "Intent_Data_Key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String html = getIntent().getStringExtra(Intent_Data_Key);
        display(html);
    }

    @Override
    protected void loadData() throws JSONException {

    }

}
